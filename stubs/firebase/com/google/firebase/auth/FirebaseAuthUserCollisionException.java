// Stand-in for Firebase Authentication: an email already in use.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
	FirebaseAuthUserCollisionException(String errorCode, String message) {
		super(errorCode, message);
	}
}
