// Stand-in for Firebase Authentication: a malformed email, a wrong or weak password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
	FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
		super(errorCode, message);
	}
}
