/* Stand-in for Firebase Authentication's FirebaseUser: an in-memory account; see README. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid, email;
    private boolean verified;

    FirebaseUser(String uid, String email) { this.uid = uid; this.email = email; }

    public String getUid() { return uid; }
    public String getEmail() { return email; }
    public boolean isEmailVerified() { return verified; }

    /** Sends nothing: marks the address as verified at once. */
    public Task<Void> sendEmailVerification() {
        verified = true;
        return Tasks.forResult(null);
    }

    /** Removes the account; signs it out if it is the current user (listeners notified). */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
