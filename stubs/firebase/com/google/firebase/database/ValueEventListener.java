// Stand-in for Firebase's Realtime Database: hears a node's value.
package com.google.firebase.database;

public interface ValueEventListener {
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(DatabaseError error);
}
