// Stand-in for Firebase's Realtime Database, client and server: one tree in memory for the process,
// nodes addressed by '/'-separated paths. Every call answers on the calling thread before it returns,
// so no write is ever pending. .info/connected is true, and .info/serverTimeOffset is 0, since this
// machine's clock is the server's.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
	private static FirebaseDatabase instance;

	private Object root;

	private FirebaseDatabase() {
		write(".info/connected", true);
		write(".info/serverTimeOffset", 0);
	}

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null) {
			instance = new FirebaseDatabase();
		}
		return instance;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(this, "");
	}

	public DatabaseReference getReference(String path) {
		return new DatabaseReference(this, path);
	}

	public void purgeOutstandingWrites() {
	}

	/** A copy of the node at path, or null where there is none. */
	synchronized Object read(String path) {
		return normalize(get(root, segments(path)));
	}

	/** Replaces the node at path; null, or a value that leaves it empty, removes it. */
	synchronized void write(String path, Object value) {
		root = put(root, segments(path), normalize(value));
	}

	static List<String> segments(String path) {
		List<String> segments = new ArrayList<>();
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) {
				segments.add(segment);
			}
		}
		return segments;
	}

	static Object get(Object node, List<String> path) {
		for (String key : path) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map) node).get(key);
		}
		return node;
	}

	/** Sets a normalized value at path under node, and gives the node that results. */
	static Object put(Object node, List<String> path, Object value) {
		if (path.isEmpty()) {
			return value;
		}
		Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
		Object child = put(map.get(path.get(0)), path.subList(1, path.size()), value);
		if (child == null) {
			map.remove(path.get(0));
		} else {
			map.put(path.get(0), child);
		}
		return map.isEmpty() ? null : map;
	}

	/**
	 * A deep copy as the database keeps it: maps and lists become maps of their non-empty entries,
	 * whole numbers Long and other numbers Double; null or empty gives null.
	 */
	static Object normalize(Object value) {
		if (value instanceof List) {
			Map<String, Object> map = new LinkedHashMap<>();
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				map.put(Integer.toString(i), list.get(i));
			}
			value = map;
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object child = normalize(entry.getValue());
				if (child != null) {
					map.put(entry.getKey().toString(), child);
				}
			}
			return map.isEmpty() ? null : map;
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			return number.doubleValue() == number.longValue() ? (Object) number.longValue() : (Object) number.doubleValue();
		}
		return value;
	}

	/** The value as the client hands it out: a node whose keys are mostly 0..n comes back as a List. */
	static Object export(Object value) {
		if (!(value instanceof Map)) {
			return value;
		}
		Map<String, Object> map = (Map<String, Object>) value;
		int max = -1;
		for (String key : map.keySet()) {
			Integer index = intKey(key);
			if (index == null || index < 0) {
				max = Integer.MAX_VALUE;
				break;
			}
			max = Math.max(max, index);
		}
		if (max < 2 * map.size()) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i <= max; i++) {
				list.add(export(map.get(Integer.toString(i))));
			}
			return list;
		}
		Map<String, Object> copy = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			copy.put(entry.getKey(), export(entry.getValue()));
		}
		return copy;
	}

	/** The key as a 32-bit integer, or null where it is not one. */
	static Integer intKey(String key) {
		if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
			return null;
		}
		long value = Long.parseLong(key);
		return value == (int) value ? (Integer) (int) value : null;
	}

	/** Integer keys first, in numeric order, then the others as strings. */
	static int compareKeys(String a, String b) {
		Integer x = intKey(a), y = intKey(b);
		if (x != null && y != null) {
			return Integer.compare(x, y);
		}
		if (x != null || y != null) {
			return x != null ? -1 : 1;
		}
		return a.compareTo(b);
	}

	/** Absent first, then false, true, numbers, strings and maps. */
	static int compareValues(Object a, Object b) {
		int rank = Integer.compare(rank(a), rank(b));
		if (rank != 0) {
			return rank;
		}
		if (a instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof String) {
			return ((String) a).compareTo((String) b);
		}
		return 0;
	}

	private static int rank(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 2 : 1;
		}
		if (value instanceof Number) {
			return 3;
		}
		return value instanceof String ? 4 : 5;
	}
}
