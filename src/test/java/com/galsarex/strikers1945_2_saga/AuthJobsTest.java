package com.galsarex.strikers1945_2_saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthJobsTest extends AppFirebaseCase {
	/**
	 * The native calls of a plain sign-in, and of one that first creates the account.
	 */
	private static final List<String> SIGNED_IN = Arrays.asList("nativeFirebaseAfterSignIn()");
	private static final List<String> CREATED = Arrays.asList("nativeFirebaseCreateUser()", "nativeFirebaseAfterSignIn()");

	@Test
	public void startCreatesAppFirebaseThatFollowsTheLifecycle() {
		assertEquals("com.galsarex.strikers1945_2_saga", controller.get().getPackageName());
		assertTrue(app.getConnected());
		send(501, 1, 0, list(unique("start") + "@example.com", "secret1"));
		assertTrue(app.isSignedIn());
		// pause().stop() runs the Activity's onStop, which calls AppFirebase.stop before the 503
		// below is sent.
		controller.pause().stop();
		send(503, 0, 0, null);
		assertTrue("the auth listener is detached in onStop", app.isSignedIn());
	}

	@Test
	public void emailSignInCreatesAnAccountAndSignOutEndsIt() {
		String email = unique("player") + "@example.com";
		assertEquals(CREATED, send(501, 1, 0, list(email, "secret1")));
		assertTrue(app.isSignedIn());
		assertEquals(28, app.getUserId().length());
		assertEquals(app.getUserId(), app.getUserName());
		assertEquals(email, app.getUserEmail());

		assertEquals(Arrays.asList("nativeFirebaseAfterSignOut()"), send(503, 0, 0, null));
		assertFalse(app.isSignedIn());
		// After sign-out each getter gives an empty string, not null.
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(app.getUserId(), app.getUserName(), app.getUserEmail()));
	}

	@Test
	public void emailSignInBranches() {
		String email = unique("known") + "@example.com";
		send(501, 1, 0, list(email, "secret1"));
		// The same email and password a second time only signs in, since the account now exists.
		assertEquals(SIGNED_IN, send(501, 1, 0, list(email, "secret1")));
		assertEquals(Arrays.asList("nativeFirebaseWrongPassword(" + email + ", secret2)"), send(501, 1, 0, list(email, "secret2")));
		// An empty email also ends in nativeFirebaseWrongPassword, with an empty first argument.
		assertEquals(Arrays.asList("nativeFirebaseWrongPassword(, secret1)"), send(501, 1, 0, list("", "secret1")));
		assertEquals("a taken email signs in after CreateUser", CREATED, send(501, 0, 0, list(email, "secret1")));
		assertEquals(Arrays.asList("nativeFirebaseWrongPassword(new" + email + ", 123)"), send(501, 1, 0, list("new" + email, "123")));
	}

	@Test
	public void facebookSignInKeepsItsAccount() {
		assertEquals(SIGNED_IN, send(502, 0, 0, null));
		String uid = app.getUserId();
		assertNotEquals("", uid);
		send(503, 0, 0, null);
		assertEquals(SIGNED_IN, send(502, 0, 0, null));
		assertEquals(uid, app.getUserId());
	}

	@Test
	public void editorSignIn() {
		String email = unique("editor") + "@example.com";
		send(501, 1, 0, list(email, "secret1"));
		// The account's own password gives nativeFirebaseEditorSignIn; a wrong one gives
		// nativeFirebaseEditorFailed with a status text.
		assertEquals(Arrays.asList("nativeFirebaseEditorSignIn()"), send(591, 0, 0, list(email, "secret1")));
		assertTrue(send(591, 0, 0, list(email, "secret2")).get(0).startsWith("nativeFirebaseEditorFailed("));
	}

	@Test
	public void analyticsReachFirebaseAnalytics() {
		send(551, 3, 0, list("stage_clear", "score"));
		send(552, 0, 0, list("shop", "item", "sword"));
		send(553, 0, 0, "title");
		send(561, 4, 0, "boss");
		send(562, 0, 0, list("level", "7"));
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			logged.add(item.msg);
		}
		// Traced: 551 turns arg1 3 into {score=3} under "score", 561 puts arg1 4 under "stage",
		// and 553 leaves the screen class null.
		assertEquals(Arrays.asList("event stage_clear Bundle[{score=3}]", "event shop Bundle[{item=sword}]", "screen title null",
				"event boss Bundle[{stage=4}]", "user property level=7"), logged);
	}
}
