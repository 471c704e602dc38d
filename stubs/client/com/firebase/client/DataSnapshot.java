/*
 * Part of the replacement for the old Firebase client (see Firebase): a value read from the
 * database at one location. Values are Map, List, String, Long, Double, Boolean or null.
 */
package com.firebase.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    /** The database's key order: integer keys first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean indexA = a.matches("-?[0-9]{1,9}");
        boolean indexB = b.matches("-?[0-9]{1,9}");
        if (indexA && indexB) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return indexA != indexB ? (indexA ? -1 : 1) : a.compareTo(b);
    };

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
        return value;
    }

    /** The value as the given type: Map.class, String.class, Long.class, ... or a simple bean. */
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        return Firebase.GSON.fromJson(Firebase.GSON.toJsonTree(value), type);
    }

    public DataSnapshot child(String path) {
        String childKey = key;
        Object childValue = value;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                childKey = part;
                childValue = children(childValue).get(part);
            }
        }
        return new DataSnapshot(childKey, childValue);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Object> child : children(value).entrySet()) {
            snapshots.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return snapshots;
    }

    public boolean exists() {
        return value != null;
    }

    /** The children of a value in key order: a Map's entries, a List's items by index. */
    static Map<String, Object> children(Object value) {
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    children.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    children.put(String.valueOf(i), list.get(i));
                }
            }
        }
        return children;
    }
}
