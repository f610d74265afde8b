// Stand-in for the Firebase Realtime Database client+server: turns Java values (maps, lists, boxed values,
// beans) into the stored JSON-like tree and back, and holds the database's orderings of keys and values.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Turns Java values into a tree of TreeMaps sorted by KEYS, with Long, Double, String and Boolean
 * leaves. Nulls and empty nodes are left out. Beans are read through their getters and public
 * fields. On the way back, raw gives plain maps, or lists when the integer keys are dense enough.
 * toJava walks a target type and fills beans through a no-argument constructor and setters or
 * fields. KEYS and compareValues give the orders that Repo and Query use to sort and bound
 * children.
 */
final class Mapper {
    private Mapper() {}

    /** Key order: keys that are 32-bit integers first, by value; then the others as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override public int compare(String a, String b) {
            Integer x = intKey(a), y = intKey(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    /** Order of values under orderByChild: null, false, true, numbers, strings, then nodes. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<String, Object>(KEYS);
    }

    static void checkKey(String k) {
        if (k.isEmpty() || k.matches(".*[.#$\\[\\]/].*"))
            throw new DatabaseException("Invalid key: " + k + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
    }

    // ---- Java value -> stored tree (null for nothing) ----

    static Object toTree(Object v) {
        return toTree(v, 0);
    }

    private static Object toTree(Object v, int depth) {
        if (depth > 100) throw new DatabaseException("Exceeded maximum depth in object graph");
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            return d == (long) d ? (Object) (long) d : (Object) d; // the server keeps whole numbers as longs
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
            return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> node = newNode();
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.containsKey(".sv")) {
                // ServerValue.TIMESTAMP gets its value here from this machine's clock as the write
                // is converted, unlike Firebase, where the server puts in its own time when it
                // stores the write.
                if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return System.currentTimeMillis();
                throw new DatabaseException("Invalid server value: " + m);
            }
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                checkKey((String) e.getKey());
                put(node, (String) e.getKey(), toTree(e.getValue(), depth + 1));
            }
        } else if (v instanceof List) {
            List<?> l = (List<?>) v;
            for (int i = 0; i < l.size(); i++) put(node, String.valueOf(i), toTree(l.get(i), depth + 1));
        } else if (v instanceof Collection || v.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays and Collections other than Lists is not supported");
        } else {
            Class<?> c = v.getClass();
            Set<String> seen = new HashSet<String>();
            try {
                for (Method g : c.getMethods()) {
                    String p = getterProperty(g);
                    if (p == null) continue;
                    if (!seen.add(p.toLowerCase()))
                        throw new DatabaseException("Found conflicting getters for name " + p + " on class " + c.getName());
                    if (!Modifier.isPublic(c.getModifiers())) g.setAccessible(true);
                    put(node, p, toTree(g.invoke(v), depth + 1));
                }
                for (Field f : c.getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                    if (!seen.add(f.getName().toLowerCase()))
                        throw new DatabaseException("Found conflicting properties for name " + f.getName() + " on class " + c.getName());
                    put(node, f.getName(), toTree(f.get(v), depth + 1));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read properties of " + c.getName() + ": " + e);
            }
            if (seen.isEmpty()) throw new DatabaseException("No properties to serialize found on class " + c.getName());
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String k, Object v) {
        if (v != null) node.put(k, v);
    }

    /** The property a public getX()/isX() stands for, or null if the method is no getter. */
    private static String getterProperty(Method m) {
        String n = m.getName();
        int skip = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
        if (skip == 0 || n.length() == skip || m.getParameterTypes().length != 0 || m.getReturnType() == void.class
                || Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getDeclaringClass() == Object.class) return null;
        return decapitalize(n.substring(skip));
    }

    private static String decapitalize(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    // ---- stored tree -> Java value ----

    /** Plain Java form: HashMap for nodes (ArrayList for array-like ones), Long/Double/String/Boolean leaves. */
    static Object raw(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> l = new ArrayList<Object>();
            for (int i = 0; i <= max; i++) l.add(raw(m.get(String.valueOf(i))));
            return l;
        }
        HashMap<String, Object> out = new HashMap<String, Object>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), raw(e.getValue()));
        return out;
    }

    static Object toJava(Object node, Type type) {
        if (node == null) return null;
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (c == Object.class) return raw(node);
        if (Map.class.isAssignableFrom(c)) {
            if (!(node instanceof Map)) throw fail(node, c);
            HashMap<String, Object> out = new HashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
                out.put((String) e.getKey(), toJava(e.getValue(), args == null ? Object.class : args[1]));
            return out;
        }
        if (List.class.isAssignableFrom(c)) {
            Object r = raw(node);
            if (!(r instanceof List)) throw fail(node, c);
            List<Object> out = new ArrayList<Object>();
            for (int i = 0; i < ((List<?>) r).size(); i++)
                out.add(toJava(((Map<?, ?>) node).get(String.valueOf(i)), args == null ? Object.class : args[0]));
            return out;
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
            throw fail(node, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) return number(node, c);
        if (c.isEnum()) {
            if (!(node instanceof String)) throw fail(node, c);
            for (Object k : c.getEnumConstants()) if (((Enum<?>) k).name().equals(node)) return k;
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
        }
        if (!(node instanceof Map))
            throw new DatabaseException("Can't convert object of type " + node.getClass().getName() + " to type " + c.getName());
        return bean((Map<?, ?>) node, c);
    }

    private static Object number(Object v, Class<?> c) {
        if (!(v instanceof Number)) throw fail(v, c);
        Number n = (Number) v;
        double d = n.doubleValue();
        if (c == Double.class || c == double.class) return d;
        if (c == Float.class || c == float.class) return n.floatValue();
        if (c == Long.class || c == long.class) {
            if (v instanceof Long || (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE)) return n.longValue();
        } else if (c == Integer.class || c == int.class) {
            if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return n.intValue();
        } else if (c == Number.class) {
            return v;
        }
        throw fail(v, c);
    }

    private static Object bean(Map<?, ?> m, Class<?> c) {
        Object obj;
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            obj = k.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName() + ": " + e);
        }
        Set<String> readable = new HashSet<String>(); // properties with a public getter may use a private setter or field
        for (Method g : c.getMethods()) if (getterProperty(g) != null) readable.add(getterProperty(g));
        Map<String, Method> setters = new HashMap<String, Method>();
        Map<String, Field> fields = new HashMap<String, Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method s : k.getDeclaredMethods())
                if (s.getName().startsWith("set") && s.getName().length() > 3 && s.getParameterTypes().length == 1
                        && !Modifier.isStatic(s.getModifiers()) && !s.isBridge()) {
                    String p = decapitalize(s.getName().substring(3));
                    if (!setters.containsKey(p) && (Modifier.isPublic(s.getModifiers()) || readable.contains(p))) setters.put(p, s);
                }
            for (Field f : k.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !fields.containsKey(f.getName())
                        && (Modifier.isPublic(f.getModifiers()) || readable.contains(f.getName()))) fields.put(f.getName(), f);
        }
        try {
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Method s = setters.get(e.getKey());
                Field f = fields.get(e.getKey());
                if (s != null) {
                    s.setAccessible(true);
                    s.invoke(obj, toJava(e.getValue(), s.getGenericParameterTypes()[0]));
                } else if (f != null) {
                    f.setAccessible(true);
                    f.set(obj, toJava(e.getValue(), f.getGenericType()));
                } // else: no setter or field for this key; the real client only logs a warning
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not fill " + c.getName() + ": " + e);
        }
        return obj;
    }

    private static DatabaseException fail(Object v, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }
}
