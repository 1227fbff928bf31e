// Stand-in for Firebase Authentication: an unknown or disabled account.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
	FirebaseAuthInvalidUserException(String errorCode, String message) {
		super(errorCode, message);
	}
}
