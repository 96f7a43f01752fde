// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): a path in
// the tree, with its writes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    /** pathString may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        for (String key : pathString.split("/"))
            if (!key.isEmpty())
                child.add(key);
        return new DatabaseReference(child);
    }

    /** A child under a new key; keys made later sort after earlier ones. Nothing is written. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** Null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Null at the root. */
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    /** Replaces the node: maps, lists, strings, booleans, numbers or objects; null removes it. */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, Collections.singletonMap("", value));
    }

    public void removeValue() {
        setValue(null);
    }

    /** Replaces only the named children (keys may be paths), keeping the others. */
    public void updateChildren(Map<String, Object> children) {
        FirebaseDatabase.write(path, children);
    }
}
