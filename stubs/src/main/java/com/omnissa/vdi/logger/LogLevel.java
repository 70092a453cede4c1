package com.omnissa.vdi.logger;

/**
 * Stand-in for the maker's log levels, which cannot be had here: the level that is used.
 */
public enum LogLevel {
    INFO
}
