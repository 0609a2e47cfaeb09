package com.melnenix.framework.SSO;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Base of the SSO workflow classes: logs their progress through log4j, at INFO when the context
 * is in debug mode and at DEBUG otherwise.
 */
public abstract class SsoLogger implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read from the context once, when the object is built.
     */
    private boolean _debugMode;

    public SsoLogger(SsoContext ctx) {
        // A null context counts as not in debug mode.
        _debugMode = ctx != null && ctx.isDebugMode();
    }

    protected void logDebug(String msg) {
        // The logger is named after the runtime subclass, so each workflow class logs under its
        // own category.
        Logger logger = Logger.getLogger(getClass());
        if (_debugMode) {
            logger.info(msg);
        } else {
            logger.debug(msg);
        }
    }
}
