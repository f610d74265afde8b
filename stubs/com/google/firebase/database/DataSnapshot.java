// Stand-in for the Firebase Realtime Database client+server: the data at a location at one moment. Children
// come in key order, or in the query's order for a query's result.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node; // a stored node (never changed), or null

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /** HashMap for a node (ArrayList if its keys are 0..n), else a Long, Double, String or Boolean; null if none. */
    public Object getValue() {
        return Mapper.raw(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.toJava(node, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        ParameterizedType type = (ParameterizedType) t.getClass().getGenericSuperclass();
        return (T) Mapper.toJava(node, type.getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.at(node, DatabaseReference.join("", path)));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<DataSnapshot>();
        if (node instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        return out;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
