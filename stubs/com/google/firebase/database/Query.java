/* Stand-in for Firebase Realtime Database's Query: orderByChild / equalTo / limitToFirst over the
   in-process tree, and listener registration; see README. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private final String orderBy, equal;
    private final int limit;

    Query(String path, String orderBy, String equal, int limit) {
        this.path = path; this.orderBy = orderBy; this.equal = equal; this.limit = limit;
    }

    /**
     * A second orderByChild replaces the first here, whereas the real client throws when orderBy
     * calls are combined.
     */
    public Query orderByChild(String key) { return new Query(path, key, equal, limit); }
    /**
     * The child value is matched through toString, so the number 5 matches "5" here; in the real
     * client, equalTo with a String matches only string values.
     */
    public Query equalTo(String value) { return new Query(path, orderBy, value, limit); }
    /**
     * Zero or a negative n means no limit here, whereas the real client throws for a limit that is
     * not positive.
     */
    public Query limitToFirst(int n) { return new Query(path, orderBy, equal, n); }
    public DatabaseReference getRef() { return new DatabaseReference(path); }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        update(new FirebaseDatabase.Reg(this, listener));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { FirebaseDatabase.remove(listener, path); }
    public void removeEventListener(ChildEventListener listener) { FirebaseDatabase.remove(listener, path); }

    private void register(Object listener) {
        FirebaseDatabase.Reg r = new FirebaseDatabase.Reg(this, listener);
        FirebaseDatabase.regs.add(r);
        update(r);
    }

    private Object by(Map.Entry<String, Object> e) {
        return orderBy == null ? e.getKey() : FirebaseDatabase.get(e.getValue(), orderBy);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** Matching children (deep copies) in query order. */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> children() {
        Object node = FirebaseDatabase.get(FirebaseDatabase.root, path);
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        if (node instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object v = by(e);
            if (equal == null || (v != null && equal.equals(v.toString()))) list.add(e);
        }
        if (orderBy != null) Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> x, Map.Entry<String, Object> y) { // stable: ties stay in key order
                Object a = by(x), b = by(y);
                int r = rank(a) - rank(b);
                if (r != 0 || rank(a) == 0 || rank(a) == 4) return r;
                if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
                return ((Comparable<Object>) a).compareTo(b);
            }
        });
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) {
            if (limit > 0 && out.size() == limit) break;
            out.put(e.getKey(), FirebaseDatabase.copy(e.getValue()));
        }
        return out;
    }

    private Object current() {
        if (orderBy == null && equal == null && limit == 0)
            return FirebaseDatabase.copy(FirebaseDatabase.get(FirebaseDatabase.root, path));
        Map<String, Object> m = children();
        return m.isEmpty() ? null : m;
    }

    /** Compares the current state with what the listener last saw and posts the resulting events. */
    @SuppressWarnings("unchecked")
    void update(final FirebaseDatabase.Reg r) {
        if (r.listener instanceof ValueEventListener) {
            Object now = current();
            if (now == null ? r.last == null : now.equals(r.last)) return;
            r.last = now;
            final DataSnapshot s = new DataSnapshot(getRef(), now);
            FirebaseDatabase.post(r, new Runnable() {
                public void run() { ((ValueEventListener) r.listener).onDataChange(s); }
            });
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> before = r.last instanceof Map ? (Map<String, Object>) r.last : Collections.<String, Object>emptyMap();
        LinkedHashMap<String, Object> now = children();
        r.last = now;
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (now.containsKey(e.getKey())) continue;
            final DataSnapshot s = new DataSnapshot(getRef().child(e.getKey()), e.getValue());
            FirebaseDatabase.post(r, new Runnable() { public void run() { l.onChildRemoved(s); } });
        }
        String prev = null;
        // Only added and changed events are sent. A child that only changes position in the query
        // order gets no onChildMoved call, which the real client would make.
        for (Map.Entry<String, Object> e : now.entrySet()) {
            final Object old = before.get(e.getKey());
            final DataSnapshot s = new DataSnapshot(getRef().child(e.getKey()), e.getValue());
            final String p = prev;
            if (old == null) FirebaseDatabase.post(r, new Runnable() { public void run() { l.onChildAdded(s, p); } });
            else if (!old.equals(e.getValue())) FirebaseDatabase.post(r, new Runnable() { public void run() { l.onChildChanged(s, p); } });
            prev = e.getKey();
        }
    }
}
