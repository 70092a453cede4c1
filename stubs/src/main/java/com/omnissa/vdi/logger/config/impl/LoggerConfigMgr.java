package com.omnissa.vdi.logger.config.impl;

import com.omnissa.vdi.logger.LogLevel;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Stand-in for the maker's logger configuration, which cannot be had here: log4j2's console
 * configuration at the given level.
 */
public class LoggerConfigMgr {
    public static void createBasicLoggerConfig(LogLevel level) {
        Configurator.setRootLevel(Level.valueOf(level.name()));
    }
}
