// Stand-in for Firebase's Cloud Storage: an upload, finished when it is handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
	public static class TaskSnapshot {
	}

	UploadTask() {
		super(new TaskSnapshot(), null);
	}
}
