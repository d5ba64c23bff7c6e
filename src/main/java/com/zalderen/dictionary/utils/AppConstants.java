/*
 * Holds fixed strings shared across the app: the package and database file names, the keys USER,
 * favourite and fromflag, an empty-string constant, and the type tags DICT and DATA.
 */
package com.zalderen.dictionary.utils;

public class AppConstants {

    public static final String PACKAGE_NAME = "com.zalderen.dictionary";
    public final static String DATABASE_NAME = "zalderen_dictionary.db";
    public static final String USER_KEY = "USER";
    public static final String FAVOURITE_KEY = "favourite";
    public static final String FROM_FLAG_KEY = "fromflag";
    public static final String EMPTY="";
    public static final String DICT_TYPE="DICT";
    public static final String DATA_TYPE="DATA";
}
