package com.galsarex.strikers1945_2_saga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.ObjectMapper;

import engine.ShadowAppFirebase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// The game started as the program starts it, with the engine's side recorded by ShadowAppFirebase.
@RunWith(RobolectricTestRunner.class)
public abstract class AppFirebaseCase {
	protected ActivityController<Strikers1945ii> controller;
	protected AppFirebase app;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(Strikers1945ii.class).setup();
		app = controller.get().mAppFirebase;
		send(503, 0, 0, null);
	}

	/** Sends a Message as the engine does, and gives the native calls it led to. */
	protected List<String> send(int what, int arg1, int arg2, Object obj) {
		ShadowAppFirebase.calls.clear();
		Message.obtain(app, what, arg1, arg2, obj).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		return new ArrayList<String>(ShadowAppFirebase.calls);
	}

	protected static List<Object> list(Object... items) {
		return Arrays.asList(items);
	}

	/** A name no other test uses, since the stand-ins keep their data for the process. */
	protected static String unique(String name) {
		return name + System.nanoTime();
	}

	/** The JSON object that a native call such as nativeFirebaseReadValue(json, func, kind) carries first. */
	protected static Map<String, Object> json(String call) throws Exception {
		return new ObjectMapper().readValue(call.substring(call.indexOf('(') + 1, call.indexOf("}, ") + 1), Map.class);
	}
}
