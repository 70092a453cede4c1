package com.vmware.vdi.messagesecurity;

/**
 * Stand-in for the maker's message security error, which cannot be had here.
 */
public class MessageSecurityException extends Exception {
}
