package com.zalderen.dictionary.utils;

import android.app.Application;

/**
 * Marks that the Application object exists in this process.
 */
public class DictApplication extends Application {

	public static int created = 0;
	// Id of the last push notification posted; DictFirebaseService cycles it from 1 to 5.
	public static int notificationId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stays 0 until onCreate runs, and is back to 0 in every new process.
		created = 1;
	}

}
