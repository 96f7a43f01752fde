// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): a node's
// value as it was when the answer was made.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** A HashMap, an ArrayList (keys 0, 1, ...), String, Boolean, Long, Double, or null when absent. */
    public Object getValue() {
        return toJava(node);
    }

    /** A new instance filled from the value (unknown keys ignored), or null when absent. */
    public <T> T getValue(Class<T> valueType) {
        try {
            return FirebaseDatabase.MAPPER.convertValue(getValue(), valueType);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Cannot read " + ref.path + " as " + valueType.getName(), e);
        }
    }

    /** In key order. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet())
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @SuppressWarnings("unchecked")
    private static Object toJava(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = (Map<String, Object>) node;
        if (isList(map)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                int index = Integer.parseInt(e.getKey());
                while (list.size() <= index)
                    list.add(null);
                list.set(index, toJava(e.getValue()));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet())
            result.put(e.getKey(), toJava(e.getValue()));
        return result;
    }

    /** Keys that are all small whole numbers, mostly filled from 0, were stored as a list. */
    private static boolean isList(Map<String, Object> map) {
        for (String key : map.keySet())
            if (!key.matches("0|[1-9]\\d{0,8}") || Integer.parseInt(key) >= 2 * map.size())
                return false;
        return true;
    }
}
