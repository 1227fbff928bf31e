// Stand-in for Firebase's Realtime Database: a copy of a node that a transaction changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class MutableData {
	final Object[] root;
	private final List<String> path;

	MutableData(Object value) {
		this(new Object[] {value}, new ArrayList<>());
	}

	private MutableData(Object[] root, List<String> path) {
		this.root = root;
		this.path = path;
	}

	public MutableData child(String child) {
		List<String> childPath = new ArrayList<>(path);
		childPath.addAll(FirebaseDatabase.segments(child));
		return new MutableData(root, childPath);
	}

	public Object getValue() {
		return FirebaseDatabase.export(FirebaseDatabase.get(root[0], path));
	}

	public <T> T getValue(Class<T> valueType) {
		return DataSnapshot.convert(FirebaseDatabase.get(root[0], path), valueType);
	}

	/**
	 * Objects other than maps, lists and numbers are stored as they are, where Firebase turns
	 * beans into maps of their properties.
	 */
	public void setValue(Object value) {
		root[0] = FirebaseDatabase.put(root[0], path, FirebaseDatabase.normalize(value));
	}
}
