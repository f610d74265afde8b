// Stand-in for the Firebase Realtime Database client+server: the one in-memory tree of this process, its
// listeners and the events a write raises. Nodes are TreeMaps in key order and are never changed once stored
// (a write copies the nodes on its path), so snapshots can share them. Events are posted to the main thread,
// in write order, as the real client delivers them.
// A write of null to the root (FirebaseDatabase.getInstance().getReference().setValue(null)) is a reset:
// it empties the tree, drops every listener and drops events not yet delivered.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class Repo {
    private Repo() {}

    /** A listener added to a query; inactive once removed. */
    static final class Registration {
        final Query query;
        final Object listener; // a ValueEventListener or a ChildEventListener
        boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static Object root; // null or a TreeMap
    private static final List<Registration> registrations = new ArrayList<Registration>();
    private static int generation; // bumped by a reset; events posted before it are dropped

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object at(Object node, String path) {
        for (String k : split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    private static Object setIn(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> m = node instanceof Map ? new TreeMap<String, Object>((TreeMap<String, Object>) node) : Mapper.newNode();
        Object child = setIn(m.get(keys[i]), keys, i + 1, value);
        if (child == null) m.remove(keys[i]); else m.put(keys[i], child);
        return m.isEmpty() ? null : m;
    }

    // ---- writes ----

    /** Writes values (already in tree form) at the given paths as one change, then runs done. */
    static synchronized void write(Map<String, Object> values, Runnable done) {
        if (values.size() == 1 && values.containsKey("") && values.get("") == null) {
            root = null;
            for (Registration r : registrations) r.active = false;
            registrations.clear();
            generation++;
            post(done);
            return;
        }
        Object old = root, now = root;
        for (Map.Entry<String, Object> e : values.entrySet()) now = setIn(now, split(e.getKey()), 0, e.getValue());
        root = now;
        for (Registration r : new ArrayList<Registration>(registrations)) {
            Object before = r.query.view(at(old, r.query.path)), after = r.query.view(at(now, r.query.path));
            if (Objects.equals(before, after)) continue;
            if (r.listener instanceof ValueEventListener) valueEvent(r, after);
            else childEvents(r, children(before), children(after));
        }
        post(done);
    }

    private static Map<String, Object> children(Object view) {
        if (!(view instanceof Map)) return Collections.emptyMap();
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) view;
        return m;
    }

    private static void childEvents(Registration r, Map<String, Object> before, Map<String, Object> after) {
        for (Map.Entry<String, Object> e : before.entrySet())
            if (!after.containsKey(e.getKey())) childEvent(r, 'r', e.getKey(), e.getValue(), null);
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            if (!before.containsKey(e.getKey())) childEvent(r, 'a', e.getKey(), e.getValue(), prev);
            prev = e.getKey();
        }
        List<String> common = new ArrayList<String>(); // keys in both, in the old order
        for (String k : before.keySet()) if (after.containsKey(k)) common.add(k);
        prev = null;
        String prevCommon = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            Object was = before.get(e.getKey());
            if (was != null && !was.equals(e.getValue())) {
                int i = common.indexOf(e.getKey());
                if (!Objects.equals(i > 0 ? common.get(i - 1) : null, prevCommon)) childEvent(r, 'm', e.getKey(), e.getValue(), prev);
                childEvent(r, 'c', e.getKey(), e.getValue(), prev);
            }
            if (was != null) prevCommon = e.getKey();
            prev = e.getKey();
        }
    }

    private static void childEvent(final Registration r, final char kind, String key, Object value, final String prev) {
        final DataSnapshot s = new DataSnapshot(r.query.ref().child(key), value);
        final ChildEventListener l = (ChildEventListener) r.listener;
        post(r, new Runnable() {
            @Override public void run() {
                if (kind == 'a') l.onChildAdded(s, prev);
                else if (kind == 'c') l.onChildChanged(s, prev);
                else if (kind == 'm') l.onChildMoved(s, prev);
                else l.onChildRemoved(s);
            }
        });
    }

    private static void valueEvent(Registration r, Object view) {
        final DataSnapshot s = new DataSnapshot(r.query.ref(), view);
        final ValueEventListener l = (ValueEventListener) r.listener;
        post(r, new Runnable() {
            @Override public void run() { l.onDataChange(s); }
        });
    }

    // ---- reads and listeners ----

    static synchronized void readOnce(Query q, ValueEventListener l) {
        valueEvent(new Registration(q, l), q.view(at(root, q.path)));
    }

    static synchronized void add(Query q, Object listener) {
        Registration r = new Registration(q, listener);
        registrations.add(r);
        Object view = q.view(at(root, q.path));
        if (listener instanceof ValueEventListener) valueEvent(r, view);
        else childEvents(r, Collections.<String, Object>emptyMap(), children(view));
    }

    static synchronized void remove(Query q, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.spec().equals(q.spec())) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private static void post(final Registration r, final Runnable event) {
        post(new Runnable() {
            @Override public void run() { if (r.active) event.run(); }
        });
    }

    private static void post(final Runnable task) {
        final int gen = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { if (gen == generation) task.run(); }
        });
    }

    // ---- push keys: 8 characters of time, then 12 random ones, so later keys sort after earlier ones ----

    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastTime;

    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastTime);
        if (now != lastTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else { // same millisecond: count up so the key still sorts after the last one
            int i = 11;
            while (lastRandom[i] == 63) lastRandom[i--] = 0;
            lastRandom[i]++;
        }
        lastTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    /** Children of a node in the order of a query, filtered and limited as the query says. */
    static Map<String, Object> ordered(Object node, final Query q) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
        if (!(node instanceof Map)) return out;
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) node;
        List<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>();
        for (Map.Entry<String, Object> e : m.entrySet())
            if ((q.start == null || q.compare(e, q.start) >= 0) && (q.end == null || q.compare(e, q.end) <= 0)) list.add(e);
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = q.byKey() ? 0 : Mapper.compareValues(at(a.getValue(), q.orderBy), at(b.getValue(), q.orderBy));
                return c != 0 ? c : Mapper.KEYS.compare(a.getKey(), b.getKey());
            }
        });
        int from = q.limitLast > 0 ? Math.max(0, list.size() - q.limitLast) : 0;
        for (Map.Entry<String, Object> e : list.subList(from, list.size())) out.put(e.getKey(), e.getValue());
        return out;
    }
}
