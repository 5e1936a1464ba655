package com.taldevia.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging helpers shared by the application's classes, on top of java.util.logging.
 */
public class Util {

    /**
     * Hands back the java.util.logging logger of the given name, the same one for every call with
     * that name.
     */
    public static Logger getLogger(String aName) {
        return Logger.getLogger(aName);
    }

    /**
     * Logs the exception at SEVERE on the given logger, with its message and stack trace, so the
     * caller can go on with a fallback value.
     */
    public static void logError(Logger aLogger, Exception aException) {
        aLogger.log(Level.SEVERE, aException.getMessage(), aException);
    }
}
