// Stand-in for Firebase Authentication, client and server: accounts live in memory for the process,
// and each call answers through a finished Task before it returns.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
	public interface AuthStateListener {
		void onAuthStateChanged(FirebaseAuth firebaseAuth);
	}

	private static FirebaseAuth instance;

	private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, FirebaseUser> usersByCredential = new HashMap<>();
	private final List<AuthStateListener> listeners = new ArrayList<>();
	private FirebaseUser currentUser;

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	public FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public void addAuthStateListener(AuthStateListener listener) {
		listeners.add(listener);
		listener.onAuthStateChanged(this);
	}

	public void removeAuthStateListener(AuthStateListener listener) {
		listeners.remove(listener);
	}

	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		// An empty or null email gives a failed task with ERROR_INVALID_EMAIL in this stub, unlike
		// Firebase Auth, which throws IllegalArgumentException before making any task.
		if (!isEmail(email)) {
			return failed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
		}
		FirebaseUser user = usersByEmail.get(email);
		if (user == null) {
			return failed(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
		}
		if (!passwords.get(email).equals(password)) {
			return failed(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."));
		}
		return signIn(user);
	}

	public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		if (!isEmail(email)) {
			return failed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
		}
		if (usersByEmail.containsKey(email)) {
			return failed(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
		}
		if (password == null || password.length() < 6) {
			// A weak password fails with the base FirebaseAuthInvalidCredentialsException here,
			// where Firebase Auth uses its subclass FirebaseAuthWeakPasswordException.
			return failed(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more."));
		}
		FirebaseUser user = new FirebaseUser(newUid(), email);
		usersByEmail.put(email, user);
		passwords.put(email, password);
		return signIn(user);
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		FirebaseUser user = usersByCredential.get(credential.token);
		if (user == null) {
			user = new FirebaseUser(newUid(), null);
			usersByCredential.put(credential.token, user);
		}
		return signIn(user);
	}

	public void signOut() {
		setCurrentUser(null);
	}

	private Task<AuthResult> signIn(FirebaseUser user) {
		setCurrentUser(user);
		return new Task<AuthResult>(new AuthResult() {}, null);
	}

	private void setCurrentUser(FirebaseUser user) {
		currentUser = user;
		for (AuthStateListener listener : new ArrayList<>(listeners)) {
			listener.onAuthStateChanged(this);
		}
	}

	private static Task<AuthResult> failed(Exception e) {
		return new Task<AuthResult>(null, e);
	}

	private static boolean isEmail(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static String newUid() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
	}
}
