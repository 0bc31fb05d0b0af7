/*
 * Lets the user replace the profile photo and the three slider images. Each of the four image
 * views opens a content picker with request code PHOTO_REQUEST plus that view's index.
 * onActivityResult turns the code back into the index, which selects both the storage key in KEYS
 * and the view in VIEWS. upload then sends the file to Firebase Storage, saves its download URL
 * through FirebaseUtils and shows the picture with Glide. Two more rows open the occupation and
 * hobby screens.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.FirebaseUtils;

/**
 * Picks the profile photo and the three slider images, uploads each to Storage and stores its URL
 * in the profile; also opens the occupation and hobby screens.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Request code PHOTO_REQUEST + i picks the image stored under KEYS[i].
     */
    static final int PHOTO_REQUEST = 101;
    /**
     * KEYS and VIEWS are parallel arrays: index i pairs a profile URL key with the view that shows
     * it, so both must keep the same length and order.
     */
    private static final String[] KEYS = {Constants.PHOTO_URL, Constants.IMG_URL2, Constants.IMG_URL3, Constants.IMG_URL4};
    private static final int[] VIEWS = {R.id.edit_photo, R.id.edit_img2, R.id.edit_img3, R.id.edit_img4};

    private FirebaseUtils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        utils = new FirebaseUtils(this);
        for (int i = 0; i < VIEWS.length; i++) {
            // A fresh final copy for each pass of the loop, so each listener keeps its own code;
            // for example, the third view (index 2) sends 103.
            final int requestCode = PHOTO_REQUEST + i;
            findViewById(VIEWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any image type is accepted; the chosen file's Uri comes back as the result
                    // intent's data.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
                }
            });
        }
        setOpens(R.id.edit_occupation, OccupationActivity.class);
        setOpens(R.id.edit_hobby, HobbyActivity.class);
        findViewById(R.id.edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Makes a click on the view with this id start the given activity class.
     */
    private void setOpens(int id, final Class<?> activity) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditProfileActivity.this, activity));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the request code back to a slot; for example, 102 gives 1, the IMG_URL2 slot. Codes
        // outside 101 to 104 give an index outside KEYS and are ignored.
        int i = requestCode - PHOTO_REQUEST;
        // A cancelled picker, or a result that carries no Uri, uploads nothing.
        if (resultCode == RESULT_OK && data != null && data.getData() != null && i >= 0 && i < KEYS.length) {
            upload(KEYS[i], (ImageView) findViewById(VIEWS[i]), data.getData());
        }
    }

    private void upload(final String key, final ImageView imageView, Uri file) {
        // The file is stored at images/<user id>/<key>, so a new pick for the same slot writes
        // over the same path.
        final StorageReference reference = FirebaseStorage.getInstance().getReference()
                .child("images").child(Constants.user_id).child(key);
        reference.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is requested only after the upload succeeds, because the object
                // has to exist first.
                reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        utils.updatePhotoUrl(key, uri.toString());
                        // Glide is given the application context, so the load is tied to the app's
                        // lifecycle instead of this activity's.
                        Glide.with(getApplicationContext()).load(uri).into(imageView);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Upload errors appear as a short toast with the exception's message.
                Toast.makeText(EditProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
