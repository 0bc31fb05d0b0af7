/* Stand-in for Firebase Authentication's FirebaseAuthException: carries the human-readable message; see README. */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String message) { super(message); }
}
