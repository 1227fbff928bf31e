// Stand-in for Firebase's Realtime Database: why an operation failed.
package com.google.firebase.database;

public class DatabaseError {
	public static final int USER_CODE_EXCEPTION = -11;

	private final int code;
	private final String message;

	DatabaseError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Gives a plain Exception here, where Firebase's gives a DatabaseException.
	 */
	public Exception toException() {
		return new Exception(message);
	}

	@Override
	public String toString() {
		return "DatabaseError: " + message;
	}
}
