/* Stand-in for Firebase Authentication's FirebaseAuth: in-memory email/password accounts for this JVM;
   state changes at once, AuthStateListener calls are posted to the main looper. See README. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> users = new HashMap<>();   // by lowercase email
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser current;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return current; }

    /**
     * Tasks here are complete when returned, success or failure, and no server is called; Firebase
     * completes them later, after the service answers.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!wellFormed(email)) return fail("The email address is badly formatted.");
        if (password == null || password.length() < 6)
            return fail("The given password is invalid. [ Password should be at least 6 characters ]");
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (users.containsKey(key)) return fail("The email address is already in use by another account.");
        users.put(key, new FirebaseUser(uidFor(key), key));
        passwords.put(key, password);
        return signIn(users.get(key));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!wellFormed(email)) return fail("The email address is badly formatted.");
        FirebaseUser user = users.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null) return fail(NO_USER);
        if (!passwords.get(user.getEmail()).equals(password))
            return fail("The password is invalid or the user does not have a password.");
        return signIn(user);
    }

    public void signOut() {
        current = null;
        notifyListeners();
    }

    /**
     * Sends no mail: it only checks that the account exists, where Firebase would send it a reset
     * link.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !users.containsKey(email.trim().toLowerCase(Locale.ROOT)))
            return Tasks.forException(new FirebaseAuthException(NO_USER));
        return Tasks.forResult(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) { listeners.remove(listener); }

    /** Called by FirebaseUser.delete(). */
    void delete(FirebaseUser user) {
        users.remove(user.getEmail());
        passwords.remove(user.getEmail());
        if (current == user) signOut();
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        current = user;
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            public FirebaseUser getUser() { return user; }
        });
    }

    private static boolean wellFormed(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private static Task<AuthResult> fail(String message) { return Tasks.forException(new FirebaseAuthException(message)); }

    /** 28 hex characters of SHA-1 over the lowercase email: stable across runs. */
    private static String uidFor(String email) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-1").digest(email.getBytes("UTF-8"));
            // Unlike Firebase, which assigns each new account a generated uid, the uid here
            // depends only on the address, so recreating a deleted account gives the same uid.
            return String.format("%040x", new BigInteger(1, h)).substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyListeners() {
        for (AuthStateListener l : new ArrayList<>(listeners)) post(l);
    }

    private void post(final AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { if (listeners.contains(l)) l.onAuthStateChanged(FirebaseAuth.this); }
        });
    }
}
