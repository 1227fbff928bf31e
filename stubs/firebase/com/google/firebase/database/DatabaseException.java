// Stand-in for Firebase's Realtime Database: a value that can't be had as the type asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
	DatabaseException(String message) {
		super(message);
	}
}
