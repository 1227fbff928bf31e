// Stand-in for Firebase's Cloud Storage: a file's path, and the calls on that file.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class StorageReference {
	private final FirebaseStorage storage;
	private final String path;

	StorageReference(FirebaseStorage storage, String path) {
		this.storage = storage;
		this.path = path;
	}

	public StorageReference child(String child) {
		return new StorageReference(storage, String.join("/", (path + "/" + child).split("/+")).replaceFirst("^/", ""));
	}

	public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
		synchronized (storage) {
			storage.files.put(path, bytes.clone());
			storage.metadata.put(path, metadata);
		}
		return new UploadTask();
	}

	/**
	 * Gives back the uploaded metadata object itself, even null, where Firebase gives metadata
	 * built by the server.
	 */
	public Task<StorageMetadata> getMetadata() {
		synchronized (storage) {
			if (!storage.files.containsKey(path)) {
				return notFound();
			}
			return new Task<>(storage.metadata.get(path), null);
		}
	}

	/**
	 * Replaces the stored metadata whole, where Firebase changes only the properties set in the
	 * given metadata.
	 */
	public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
		synchronized (storage) {
			if (!storage.files.containsKey(path)) {
				return notFound();
			}
			storage.metadata.put(path, metadata);
			return new Task<>(metadata, null);
		}
	}

	public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
		synchronized (storage) {
			byte[] bytes = storage.files.get(path);
			if (bytes == null) {
				return notFound();
			}
			if (bytes.length > maxDownloadSizeBytes) {
				return new Task<>(null, new StorageException(StorageException.ERROR_UNKNOWN, "the maximum allowed buffer size was exceeded"));
			}
			return new Task<>(bytes.clone(), null);
		}
	}

	public Task<Void> delete() {
		synchronized (storage) {
			if (storage.files.remove(path) == null) {
				return notFound();
			}
			storage.metadata.remove(path);
			return new Task<>(null, null);
		}
	}

	private <T> Task<T> notFound() {
		return new Task<>(null, new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location: " + path));
	}
}
