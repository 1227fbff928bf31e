// Stand-in for Firebase Analytics: each call writes one log line, tag FirebaseAnalytics, instead of
// sending it to Google's backend.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "event " + name + " " + params);
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.i(TAG, "screen " + screenName + " " + screenClassOverride);
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "user property " + name + "=" + value);
	}
}
