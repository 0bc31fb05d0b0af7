/* Stand-in for Firebase Realtime Database's FirebaseDatabase: holds the one in-process tree (static, per JVM)
   and the registered listeners; all callbacks are posted to the main looper. See README. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Pattern INDEX = Pattern.compile("0|[1-9]\\d{0,8}");
    /** Key order: integer-like keys numerically first, then the rest as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        public int compare(String a, String b) {
            boolean x = INDEX.matcher(a).matches(), y = INDEX.matcher(b).matches();
            if (x && y) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            return x != y ? (x ? -1 : 1) : a.compareTo(b);
        }
    };
    static final Object NONE = new Object();
    /** Stored values: String, Long, Double, Boolean or a non-empty TreeMap (KEYS order); null = nothing. */
    static Object root;
    static long pushCount;
    static final List<Reg> regs = new ArrayList<>();

    static final class Reg {
        final Query query;
        final Object listener;
        Object last = NONE;
        boolean active = true;
        Reg(Query query, Object listener) { this.query = query; this.listener = listener; }
    }

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() { return new DatabaseReference(""); }

    static Map<String, Object> newMap() { return new TreeMap<>(KEYS); }

    static List<String> segs(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object get(Object node, String path) {
        for (String s : segs(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = newMap();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> segs, int i, Object value) {
        if (i == segs.size()) return value;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : newMap();
        Object child = put(m.get(segs.get(i)), segs, i + 1, value);
        if (child == null) m.remove(segs.get(i)); else m.put(segs.get(i), child);
        return m.isEmpty() ? null : m;
    }

    /** Writes an already converted value (null removes), then lets every listener compare and fire. */
    static void write(String path, Object value) {
        root = put(root, segs(path), 0, value);
        for (Reg r : new ArrayList<>(regs)) r.query.update(r);
    }

    /** Removes the listener's registrations at path, whatever their query. */
    static void remove(Object listener, String path) {
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.listener == listener && segs(r.query.path).equals(segs(path))) { r.active = false; it.remove(); }
        }
    }

    /** Delivers on the main looper, skipping it if the listener was removed meanwhile. */
    static void post(final Reg r, final Runnable call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { if (r.active) call.run(); }
        });
    }
}
