/*
 * Holds shared string keys and the signed-in user's id, and each instance loads that user's
 * profile. user_id is taken from the authenticated user when the class is first loaded and stays
 * fixed for the process, so a user must already be signed in by then. Each new Constants object
 * starts a one-time read of userdata/<user_id> and fills userData when that read returns.
 */
package syrador.own.my.tjtfap.Utils;

import android.support.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import syrador.own.my.tjtfap.Objects.UserData;

public class Constants {

    //API key
    public static final String key = "YOUR_API_KEY";

    //Current User_id
    public static final String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

    public static final String app_link = "";

    public static final String PHOTO_URL = "photo_url";
    public static final String USER_ID = "user_id";
    public static final String IMG_URL2 = "img_url2";
    public static final String IMG_URL3 = "img_url3";
    public static final String IMG_URL4 = "img_url4";

    private DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

    /**
     * Null until the asynchronous read started in the constructor completes, and it stays null if
     * that node is absent; reading it right after construction gives null.
     */
    public UserData userData;

    public static final String LIAB = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA" +
            "72DpzJmjlTeUSdty7nqSmAocDMF0HtlCgDFG290dh7cB/vJ1E0Cn8AJ5+0Vz" +
            "nOSTBKedrkFmvPCV/iaSulpOGECvsCPSzZHX0Rg5gEguKkkOLxh8PmVkH7su" +
            "03rNUav5B7plAzpAYqovr4QWrqodo60o/iqvzDPJAkCa4uHKANqgftq1xvwD" +
            "811zRHQ7TLTUE0hS3TZAempXe/RMZ+uabkuuGZywMkANHnq1ojMhh7bbG80J" +
            "/HULwVXtHZVXJqtuN9dgPH3igdfLGjBYbMVN7Vn5GCk4Hgjkk/oUqRV0SPRd" +
            "vLh4rfUzdJI9c/mEA0WUVxIif35wUOMGaObQj8vBYQIDAQAB";

    public Constants(){

        databaseReference.child("userdata").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                userData = dataSnapshot.getValue(UserData.class);
                // getValue returns null if the node is missing, and userData then stays null.
                if (userData != null) {
                    userData.setUser_id(Constants.user_id);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


}
