/* Stand-in for Firebase Cloud Storage's UploadTask: only the TaskSnapshot type is needed (putFile
   returns a completed Task of it); see README. */
package com.google.firebase.storage;

public final class UploadTask {
    private UploadTask() {}

    public static class TaskSnapshot {
        private final StorageReference ref;

        TaskSnapshot(StorageReference ref) { this.ref = ref; }

        public StorageReference getStorage() { return ref; }
    }
}
