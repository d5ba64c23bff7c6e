/*
 * Routes the app's log text through static methods. isLoggingEnabled reports the fixed DEBUG flag,
 * which is false.
 */
package com.zalderen.dictionary.utils;

public class Logger {

    static final String TAG = "Dict-->";
    private static final boolean DEBUG = false;

    // Logging is disabled; these calls do nothing.
    public static void log(String logText) {
    }

    public static void logError(String logText) {
    }

    public static boolean isLoggingEnabled() {
        return DEBUG;
    }
}
