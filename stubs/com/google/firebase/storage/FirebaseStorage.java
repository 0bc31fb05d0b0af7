/* Stand-in for Firebase Cloud Storage's FirebaseStorage: files are kept on this machine under
   java.io.tmpdir/firebase-storage-standin/; see README. */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(""); }
}
