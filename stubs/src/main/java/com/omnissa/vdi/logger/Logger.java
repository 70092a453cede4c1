package com.omnissa.vdi.logger;

import org.apache.logging.log4j.LogManager;

/**
 * Stand-in for the maker's logger, which cannot be had here: hands every call on to log4j2.
 */
public class Logger {
    private final org.apache.logging.log4j.Logger log;

    private Logger(org.apache.logging.log4j.Logger log) {
        this.log = log;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(LogManager.getLogger(cls));
    }

    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void trace(String message) {
        log.trace(message);
    }

    public void trace(String message, Throwable t) {
        log.trace(message, t);
    }

    /** The message takes the params at its {} placeholders. */
    public void trace(String message, Object[] params) {
        log.trace(message, params);
    }

    public void debug(String message) {
        log.debug(message);
    }

    public void debug(String message, Throwable t) {
        log.debug(message, t);
    }

    public void error(String message) {
        log.error(message);
    }

    public void error(String message, Throwable t) {
        log.error(message, t);
    }
}
