// Stand-in for Firebase's Realtime Database: a node's place in the tree, and the writes to it. Each
// write is done before the call returns, and its listener hears a null error at once.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference extends Query {
	public interface CompletionListener {
		void onComplete(DatabaseError error, DatabaseReference ref);
	}

	private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
	private static long lastPush;

	DatabaseReference(FirebaseDatabase database, String path) {
		super(database, path);
	}

	public DatabaseReference child(String child) {
		return new DatabaseReference(database, path + "/" + child);
	}

	public String getKey() {
		return key();
	}

	/** A child with a new key that sorts after every key pushed before it; nothing is written. */
	public DatabaseReference push() {
		long next;
		synchronized (DatabaseReference.class) {
			next = lastPush = Math.max(System.currentTimeMillis() << 12, lastPush + 1);
		}
		char[] key = new char[12];
		for (int i = key.length - 1; i >= 0; i--, next >>>= 6) {
			key[i] = PUSH_CHARS.charAt((int) (next & 63));
		}
		return child(new String(key));
	}

	public void setValue(Object value) {
		database.write(path, value);
	}

	public void setValue(Object value, CompletionListener listener) {
		database.write(path, value);
		listener.onComplete(null, this);
	}

	public void updateChildren(Map<String, Object> update, CompletionListener listener) {
		for (Map.Entry<String, Object> entry : update.entrySet()) {
			database.write(path + "/" + entry.getKey(), entry.getValue());
		}
		listener.onComplete(null, this);
	}

	public void removeValue() {
		database.write(path, null);
	}

	/** Runs the handler on a copy of the node, and writes the copy back when it succeeds. */
	public void runTransaction(Transaction.Handler handler) {
		Transaction.Result result;
		try {
			result = handler.doTransaction(new MutableData(database.read(path)));
		} catch (RuntimeException e) {
			handler.onComplete(new DatabaseError(DatabaseError.USER_CODE_EXCEPTION, e.toString()), false, null);
			return;
		}
		database.write(path, result.data.root[0]);
		handler.onComplete(null, true, snapshot());
	}
}
