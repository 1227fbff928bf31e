// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): there is no Facebook app,
// web login or server here, so a login answers the registered callback at once, for this machine's
// one local Facebook account.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final String LOCAL_ACCOUNT_TOKEN = "local-facebook-account";
	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		callback.onSuccess(new LoginResult(new AccessToken(LOCAL_ACCOUNT_TOKEN)));
	}
}
