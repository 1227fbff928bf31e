// Stand-in for Firebase's Cloud Storage: a file's metadata, of which only the content disposition is used.
package com.google.firebase.storage;

public class StorageMetadata {
	private String contentDisposition;

	public String getContentDisposition() {
		return contentDisposition;
	}

	public static class Builder {
		private final StorageMetadata metadata = new StorageMetadata();

		public Builder setContentDisposition(String contentDisposition) {
			metadata.contentDisposition = contentDisposition;
			return this;
		}

		public StorageMetadata build() {
			return metadata;
		}
	}
}
