// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): a node, or
// those of its children whose named child equals a value. Children come in key order.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final Object equalTo;

    Query(List<String> path, String orderBy, Object equalTo) {
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /** Answers once, after this call, with the node as it is now (value null when absent). */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(path), node(FirebaseDatabase.root()));
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equalTo);
    }

    public Query equalTo(boolean value) {
        return new Query(path, orderBy, value);
    }

    /** This query's node in the given tree, keeping only the matching children when filtered. */
    @SuppressWarnings("unchecked")
    Object node(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (equalTo == null)
            return node;
        Map<String, Object> matching = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet())
                if (equalTo.equals(FirebaseDatabase.get(e.getValue(), Collections.singletonList(orderBy))))
                    matching.put(e.getKey(), e.getValue());
        }
        return matching.isEmpty() ? null : matching;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> children(Object root) {
        Object node = node(root);
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    DataSnapshot snapshot(String key, Object child) {
        return new DataSnapshot(new DatabaseReference(path).child(key), child);
    }
}
