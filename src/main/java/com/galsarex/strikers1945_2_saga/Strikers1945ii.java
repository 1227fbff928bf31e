/*
 * Creates one AppFirebase in onCreate and checks its connection there, then forwards onStart,
 * onStop and onDestroy to it, calling it after the superclass on the way up and before the
 * superclass on the way down.
 */
package com.galsarex.strikers1945_2_saga;

import android.app.Activity;
import android.os.Bundle;

// The game's Activity: it creates AppFirebase and hands it the lifecycle.

public class Strikers1945ii extends Activity
{
	public AppFirebase mAppFirebase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppFirebase = new AppFirebase(this);
		mAppFirebase.connectCheck();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mAppFirebase.start();
	}

	@Override
	protected void onStop() {
		mAppFirebase.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mAppFirebase.destroy();
		super.onDestroy();
	}
}
