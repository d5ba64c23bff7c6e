package com.zalderen.dictionary;

public final class BuildConfig {
    /** Whether or not this is a debug build. */
    public static final boolean DEBUG = false;
    /** Fully-qualified package name of the app. */
    public static final String APPLICATION_ID = "com.zalderen.dictionary";
    /** Build type (`Release`, `Debug`, ...). */
    public static final String BUILD_TYPE = "release";
    /** Version code (integer) of the build. */
    public static final int VERSION_CODE = 14;
    /** Version name (string) of the build. */
    public static final String VERSION_NAME = "2.7";
}
