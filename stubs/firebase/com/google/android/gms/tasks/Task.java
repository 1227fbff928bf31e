// Stand-in for Play services Tasks: a task that is already finished when it is handed out, so each
// listener runs at once on the calling thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (exception == null) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		if (exception != null) {
			listener.onFailure(exception);
		}
		return this;
	}
}
