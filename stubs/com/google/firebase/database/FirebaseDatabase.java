// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): the tree
// plays the server. Writes apply at once; listeners are answered afterwards on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Maps objects to and from values: public fields and getters, less @Exclude members. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember m) {
                    return m.hasAnnotation(Exclude.class) || super.hasIgnoreMarker(m);
                }
            })
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * The whole tree, null when empty. Nodes are never changed once made: a node is a TreeMap of
     * child key to node (never empty), a String, Boolean, Long or Double.
     */
    private static Object root;
    private static final List<Listen> listens = new ArrayList<>();
    private static long lastPush;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /** Empties the tree and drops every child listener, so that each test starts clean. */
    public static synchronized void reset() {
        root = null;
        for (Listen l : listens)
            l.active = false;
        listens.clear();
    }

    static synchronized Object root() {
        return root;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Stores each value (null removes) at base plus its relative path, as one change. */
    static void write(List<String> base, Map<String, ?> values) {
        Map<List<String>, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : values.entrySet())
            nodes.put(new DatabaseReference(base).child(e.getKey()).path, toNode(e.getValue()));
        synchronized (FirebaseDatabase.class) {
            Object before = root;
            for (Map.Entry<List<String>, Object> e : nodes.entrySet())
                root = put(root, e.getKey(), 0, e.getValue());
            for (Listen l : listens)
                dispatch(l, before, root);
        }
    }

    static synchronized void listen(Query query, ChildEventListener listener) {
        Listen l = new Listen(query, listener);
        listens.add(l);
        dispatch(l, null, root);
    }

    static synchronized void unlisten(Query query, ChildEventListener listener) {
        for (Iterator<Listen> it = listens.iterator(); it.hasNext(); ) {
            Listen l = it.next();
            if (l.listener == listener && l.query.path.equals(query.path)) {
                l.active = false;
                it.remove();
            }
        }
    }

    /** Keys made later sort after earlier ones. */
    static synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        return String.format(Locale.US, "-%016d", lastPush);
    }

    /** Every answer reaches its listener through here: on the main looper, after the current call. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static Object toNode(Object value) {
        try {
            return value == null ? null : toNode(MAPPER.<JsonNode>valueToTree(value));
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Cannot store " + value.getClass().getName(), e);
        }
    }

    /** Lists become maps keyed "0", "1", ...; whole numbers become Long; null or empty is absent. */
    private static Object toNode(JsonNode json) {
        if (json.isTextual())
            return json.asText();
        if (json.isBoolean())
            return json.asBoolean();
        if (json.isNumber()) {
            double d = json.asDouble();
            return json.isIntegralNumber() ? (Object) json.asLong() : d == (long) d ? (Object) (long) d : d;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, JsonNode> e : json.properties()) {
            Object child = toNode(e.getValue());
            if (child != null)
                map.put(e.getKey(), child);
        }
        for (int i = 0; json.isArray() && i < json.size(); i++) {
            Object child = toNode(json.get(i));
            if (child != null)
                map.put(String.valueOf(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A copy of node with value at path; the maps on the way are copied, the rest shared. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size())
            return value;
        if (value == null && !(node instanceof Map))
            return node;
        Map<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null)
            map.remove(key);
        else
            map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** Posts to l what changed among its query's children from one tree to the other. */
    private static void dispatch(final Listen l, Object rootBefore, Object rootAfter) {
        if (get(rootBefore, l.query.path) == get(rootAfter, l.query.path))
            return;
        Map<String, Object> before = l.query.children(rootBefore);
        Map<String, Object> after = l.query.children(rootAfter);
        final List<Runnable> events = new ArrayList<>();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                final DataSnapshot s = l.query.snapshot(e.getKey(), e.getValue());
                events.add(() -> l.listener.onChildRemoved(s));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            final DataSnapshot s = l.query.snapshot(e.getKey(), e.getValue());
            final String prev = previous;
            Object old = before.get(e.getKey());
            if (old == null)
                events.add(() -> l.listener.onChildAdded(s, prev));
            else if (!old.equals(e.getValue()))
                events.add(() -> l.listener.onChildChanged(s, prev));
            previous = e.getKey();
        }
        if (!events.isEmpty()) {
            post(() -> {
                for (Runnable event : events)
                    if (l.active)
                        event.run();
            });
        }
    }

    /** A child listener on a query, until removed. */
    private static final class Listen {
        final Query query;
        final ChildEventListener listener;
        volatile boolean active = true;

        Listen(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
