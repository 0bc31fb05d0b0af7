/* Stand-in for Firebase Authentication's AuthResult; see README. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
