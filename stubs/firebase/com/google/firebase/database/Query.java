// Stand-in for Firebase's Realtime Database: a read of a node's children in an order, within bounds
// and limits. Listeners hear the value at once, on the calling thread.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
	final FirebaseDatabase database;
	final String path;
	private String orderChild;
	private Object start;
	private Object end;
	private int limitFirst;
	private int limitLast;

	Query(FirebaseDatabase database, String path) {
		this.database = database;
		this.path = path;
	}

	private Query copy() {
		Query query = new Query(database, path);
		query.orderChild = orderChild;
		query.start = start;
		query.end = end;
		query.limitFirst = limitFirst;
		query.limitLast = limitLast;
		return query;
	}

	public Query orderByChild(String child) {
		Query query = copy();
		query.orderChild = child;
		return query;
	}

	public Query orderByKey() {
		Query query = copy();
		query.orderChild = null;
		return query;
	}

	public Query startAt(String value) {
		Query query = copy();
		query.start = value;
		return query;
	}

	public Query endAt(String value) {
		Query query = copy();
		query.end = value;
		return query;
	}

	public Query endAt(double value) {
		Query query = copy();
		query.end = value;
		return query;
	}

	/**
	 * A limit of zero or less, or a second limit, is taken here without error, where Firebase
	 * throws IllegalArgumentException.
	 */
	public Query limitToFirst(int limit) {
		Query query = copy();
		query.limitFirst = limit;
		return query;
	}

	public Query limitToLast(int limit) {
		Query query = copy();
		query.limitLast = limit;
		return query;
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener) {
		listener.onDataChange(snapshot());
	}

	/**
	 * Only the current value is heard, where Firebase calls again on each later change until the
	 * listener is removed.
	 */
	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		listener.onDataChange(snapshot());
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
	}

	/** The last segment of the path; null at the root. */
	String key() {
		List<String> segments = FirebaseDatabase.segments(path);
		return segments.isEmpty() ? null : segments.get(segments.size() - 1);
	}

	DataSnapshot snapshot() {
		Object node = database.read(path);
		if (!(node instanceof Map)) {
			return new DataSnapshot(key(), node);
		}
		List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
		children.sort(Comparator.comparing((Map.Entry<String, Object> child) -> sortValue(child), FirebaseDatabase::compareValues)
				.thenComparing(Map.Entry::getKey, FirebaseDatabase::compareKeys));
		children.removeIf(child -> (start != null && compareToBound(child, start) < 0) || (end != null && compareToBound(child, end) > 0));
		if (limitFirst > 0 && children.size() > limitFirst) {
			children = children.subList(0, limitFirst);
		}
		if (limitLast > 0 && children.size() > limitLast) {
			children = children.subList(children.size() - limitLast, children.size());
		}
		Map<String, Object> value = new LinkedHashMap<>();
		for (Map.Entry<String, Object> child : children) {
			value.put(child.getKey(), child.getValue());
		}
		return new DataSnapshot(key(), value.isEmpty() ? null : value);
	}

	private Object sortValue(Map.Entry<String, Object> child) {
		return orderChild == null ? null : FirebaseDatabase.get(child.getValue(), FirebaseDatabase.segments(orderChild));
	}

	private int compareToBound(Map.Entry<String, Object> child, Object bound) {
		return orderChild == null ? FirebaseDatabase.compareKeys(child.getKey(), (String) bound) : FirebaseDatabase.compareValues(sortValue(child), bound);
	}
}
