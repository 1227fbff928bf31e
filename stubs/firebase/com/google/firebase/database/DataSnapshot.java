// Stand-in for Firebase's Realtime Database: a copy of a node as it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
	private final String key;
	private final Object value;

	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return FirebaseDatabase.export(value);
	}

	/**
	 * Firebase also maps Long, Map, List and plain Java classes here; this stub takes only the
	 * kinds convert lists.
	 */
	public <T> T getValue(Class<T> valueType) {
		return convert(value, valueType);
	}

	public boolean hasChildren() {
		return value instanceof Map;
	}

	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> children = new ArrayList<>();
		if (value instanceof Map) {
			for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
				children.add(new DataSnapshot(child.getKey(), child.getValue()));
			}
		}
		return children;
	}

	/** String, Integer (int.class too), Double or Boolean; a value of another kind throws DatabaseException. */
	static <T> T convert(Object value, Class<T> valueType) {
		if (value == null || valueType == String.class && value instanceof String || valueType == Boolean.class && value instanceof Boolean) {
			return (T) value;
		} else if ((valueType == Integer.class || valueType == int.class) && value instanceof Number) {
			return (T) (Integer) ((Number) value).intValue();
		} else if (valueType == Double.class && value instanceof Number) {
			return (T) (Double) ((Number) value).doubleValue();
		}
		throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + valueType.getSimpleName());
	}
}
