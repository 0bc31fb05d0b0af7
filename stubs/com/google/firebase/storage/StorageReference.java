/* Stand-in for Firebase Cloud Storage's StorageReference: a path to a file under
   java.io.tmpdir/firebase-storage-standin/; uploads copy the picked file there at once. See README. */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path; // no leading or trailing '/'

    StorageReference(String path) { this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", ""); }

    public StorageReference child(String path) { return new StorageReference(this.path + "/" + path); }

    public String getPath() { return "/" + path; }

    private File file() { return new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin/" + path); }

    /** Copies the file behind uri (file: directly, others through the app's ContentResolver). */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            try (InputStream in = open(uri)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            }
            file().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file())) { bytes.writeTo(out); }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot(this));
    }

    public Task<Uri> getDownloadUrl() {
        // The result is a local file: Uri, not the https download URL that the real service
        // returns.
        return file().isFile() ? Tasks.forResult(Uri.fromFile(file()))
                : Tasks.<Uri>forException(new FileNotFoundException("Object does not exist at location."));
    }

    private static InputStream open(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        InputStream in = app.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("Cannot read " + uri);
        return in;
    }
}
