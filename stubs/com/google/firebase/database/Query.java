// Stand-in for the Firebase Realtime Database client+server: a read of one location, optionally ordered
// (orderByKey, orderByChild), bounded (startAt, endAt) and limited (limitToLast) as Firebase does.
package com.google.firebase.database;

import java.util.Map;

public class Query {
    final String path;     // "" for the root, else "a/b/c"
    final String orderBy;  // null: by key with no parameters; KEY: orderByKey; else a child path
    final Object start, end;
    final int limitLast;   // 0: no limit

    static final String KEY = "$key";

    Query(String path, String orderBy, Object start, Object end, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limitLast = limitLast;
    }

    public Query orderByKey() {
        return new Query(path, KEY, start, end, limitLast);
    }

    public Query orderByChild(String child) {
        if (child == null) throw new NullPointerException("Key can't be null");
        return new Query(path, DatabaseReference.join("", child), start, end, limitLast);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy == null ? KEY : orderBy, value, end, limitLast);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy == null ? KEY : orderBy, start, value, limitLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(path, orderBy == null ? KEY : orderBy, start, end, limit);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is held in memory already.
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.readOnce(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.add(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.add(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.remove(this, listener);
    }

    // ---- used by Repo ----

    DatabaseReference ref() {
        return new DatabaseReference(path);
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end + "|" + limitLast;
    }

    boolean byKey() {
        return orderBy == null || orderBy.equals(KEY);
    }

    /** What this query shows of the node at its path: the node itself, or its chosen children in order. */
    Object view(Object node) {
        if (orderBy == null) return node;
        Map<String, Object> m = Repo.ordered(node, this);
        return m.isEmpty() ? null : m;
    }

    /** Compares a child's place in this query's order with a startAt/endAt value. */
    int compare(Map.Entry<String, Object> child, Object bound) {
        if (byKey()) return Mapper.KEYS.compare(child.getKey(), (String) bound);
        return Mapper.compareValues(Repo.at(child.getValue(), orderBy), bound);
    }
}
