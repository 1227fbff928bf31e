// Stand-in for Play services Tasks: the listener for a finished task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
