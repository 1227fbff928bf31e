// Stand-in for Firebase's Cloud Storage, client and server: files by path in memory for the process,
// each with its bytes and metadata. Every call answers through a finished Task before it returns, so
// nothing is retried and the retry times are not used.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
	private static FirebaseStorage instance;

	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, StorageMetadata> metadata = new HashMap<>();

	public static synchronized FirebaseStorage getInstance() {
		if (instance == null) {
			instance = new FirebaseStorage();
		}
		return instance;
	}

	public StorageReference getReference() {
		return new StorageReference(this, "");
	}

	public void setMaxUploadRetryTimeMillis(long maxTransferRetryMillis) {
	}

	public void setMaxDownloadRetryTimeMillis(long maxTransferRetryMillis) {
	}

	public void setMaxOperationRetryTimeMillis(long maxTransferRetryMillis) {
	}
}
