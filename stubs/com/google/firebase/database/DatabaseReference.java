/* Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-process tree shared by
   every reference; writes complete at once and notify listeners on the main looper. See README. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) { super(String.join("/", FirebaseDatabase.segs(path)), null, null, 0); }

    public DatabaseReference child(String path) { return new DatabaseReference(this.path + "/" + path); }

    /** New child with a fresh key: "-" + 12-digit counter, so keys sort in creation order. */
    public DatabaseReference push() { return child(String.format("-%012d", ++FirebaseDatabase.pushCount)); }

    public String getKey() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    @Override public DatabaseReference getRef() { return this; }

    public Task<Void> setValue(Object value) {
        // The returned Task has already succeeded, and the write has already been made, unlike the
        // real client, whose Task completes later when the server confirms the write.
        FirebaseDatabase.write(path, toStore(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() { return setValue(null); }

    /** Converts to the stored form: String, Long, Double, Boolean, TreeMap, or null for nothing. */
    static Object toStore(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> m = FirebaseDatabase.newMap();
        try {
            if (v instanceof Map) {
                // Map keys are turned into strings with String.valueOf, whereas the real client
                // rejects maps whose keys are not strings.
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(m, String.valueOf(e.getKey()), e.getValue());
            } else if (v instanceof List) {
                int i = 0;
                for (Object o : (List<?>) v) put(m, String.valueOf(i++), o);
            } else {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                    if (p == 0 || n.length() == p || g.getParameterTypes().length > 0 || g.getReturnType() == void.class
                            || Modifier.isStatic(g.getModifiers()) || g.getDeclaringClass() == Object.class || g.isBridge()
                            || g.getDeclaringClass().isInterface()) continue; // e.g. Parcelable's default getStability
                    put(m, Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), g.invoke(v));
                }
                for (Field f : v.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers())) put(m, f.getName(), f.get(v));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + v.getClass().getName() + ": " + e);
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        Object s = toStore(value);
        if (s != null) m.put(key, s);
    }
}
