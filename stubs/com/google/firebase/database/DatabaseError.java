/* Stand-in for Firebase Realtime Database's DatabaseError: a type for onCancelled, never raised here; see README. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    public String getMessage() { return message; }
    public DatabaseException toException() { return new DatabaseException(message); }
}
