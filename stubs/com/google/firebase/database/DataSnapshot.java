/* Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of a location (or of a
   query's matching children, in query order) taken when the event happened; see README. */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value; // stored form; a Map iterates in key or query order

    DataSnapshot(DatabaseReference ref, Object value) { this.ref = ref; this.value = value; }

    public String getKey() { return ref.getKey(); }
    public DatabaseReference getRef() { return ref; }
    public boolean exists() { return value != null; }

    public DataSnapshot child(String path) { return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path)); }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        return out;
    }

    /** String, Long, Double, Boolean or HashMap (nested); null if absent. */
    public Object getValue() { return convert(value, Object.class); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) { return (T) convert(value, type); }

    private static Type typeArg(Type t, int i) {
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
    }

    @SuppressWarnings("unchecked")
    static Object convert(Object v, Type type) {
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (v == null) return null;
        // Every map becomes a HashMap here, even one keyed 0, 1, 2 and so on; Firebase's getValue
        // returns such array-like children as a List.
        if (v instanceof Map && (c == Object.class || Map.class.isAssignableFrom(c))) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
                out.put(e.getKey(), convert(e.getValue(), typeArg(type, 1)));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object o : v instanceof Map ? ((Map<String, Object>) v).values() : java.util.Collections.singleton(v))
                out.add(convert(o, typeArg(type, 0)));
            return out;
        }
        // A number or boolean asked for as String is turned into text, and text asked for as a
        // number or Boolean is parsed; Firebase throws a DatabaseException on such type mismatches
        // instead.
        if (c == Object.class || c == String.class) return c == String.class ? v.toString() : v;
        if (c == Boolean.class || c == boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
        if (Number.class.isAssignableFrom(c) || c.isPrimitive()) {
            Number n = v instanceof Number ? (Number) v : Double.valueOf(v.toString());
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            return n.doubleValue();
        }
        try {
            Object o = c.getConstructor().newInstance();
            if (v instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) set(o, e.getKey(), e.getValue());
            return o;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not map to " + c.getName() + ": " + e);
        }
    }

    /** Sets a property through its public setter ("sender_id" -> setSender_id) or public field; unknown ones are ignored. */
    private static void set(Object o, String key, Object v) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : o.getClass().getMethods())
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                m.invoke(o, convert(v, m.getGenericParameterTypes()[0]));
                return;
            }
        for (Field f : o.getClass().getFields())
            if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers())) f.set(o, convert(v, f.getGenericType()));
    }
}
