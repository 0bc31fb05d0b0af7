/*
 * Shows the signed-in user's profile and keeps it current from the Firebase Realtime Database.
 * onCreateView inflates the layout, binds the views and calls init. init creates the helper
 * objects, sets up the Firebase handles, registers a live listener on the user's "userdata" record
 * and wires the edit button. Each snapshot fills the text views, loads the round photo with Glide
 * and rebuilds the image slider. The auth listener is attached in onStart and detached in onStop,
 * and it opens the login screen once no user is signed in. The database listener stays registered
 * until onDestroyView removes it.
 */
package syrador.own.my.tjtfap.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.rd.PageIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.Activities.EditProfileActivity;
import syrador.own.my.tjtfap.Activities.LoginActivity;
import syrador.own.my.tjtfap.Adapter.ImageSliderAdapter;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.BitmapLoader;
import syrador.own.my.tjtfap.Utils.ConnectionUtils;
import syrador.own.my.tjtfap.Utils.DialogUtils;
import syrador.own.my.tjtfap.Utils.FirebaseUtils;
import syrador.own.my.tjtfap.Utils.PermissionUtil;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

import java.util.ArrayList;

/**
 * Implements AuthStateListener so that the fragment itself can be passed to addAuthStateListener
 * and removeAuthStateListener.
 */
public class ProfileFragment extends Fragment implements FirebaseAuth.AuthStateListener {

    @BindView(R.id.Profile_Image_Viewpager)
    ViewPager viewpager;


    @BindView(R.id.Profile_PageIndicator)
    PageIndicatorView indicatorView;

    @BindView(R.id.Profile_Image)
    CircleImageView profile_image;

    @BindView(R.id.Profile_Username)
    TextView username;

    @BindView(R.id.Profile_Occupation)
    TextView Occupation;

    @BindView(R.id.Profile_Hobbie)
    TextView Hobbie;

    @BindView(R.id.Profile_Interest)
    TextView Interest;

    @BindView(R.id.Profile_Description)
    TextView AboutMe;

    @BindView(R.id.edit_profile)
    ImageView imageView;

    /**
     * The helper objects are created in init, once for each view creation, using the fragment's
     * current Context.
     */
    DialogUtils dialogUtils;
    ConnectionUtils connectionUtils;

    PermissionUtil permissionUtil;

    PreferencesUtil preferencesUtil;

    FirebaseUtils firebaseUtils;
    private StorageReference SRef;

    private BitmapLoader loader;


    private FirebaseAuth mAuth;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mRef;
    private UserData data;
    private ViewPager pager;
    /**
     * Both are kept so that onDestroyView can remove the same listener from the same reference
     * that listenToProfile registered it on.
     */
    private DatabaseReference profileRef;
    private ValueEventListener profileListener;
    private StorageReference storageReference = FirebaseStorage.getInstance().getReference();

    public void setViewpager(ViewPager pager) {
        this.pager = pager;
    }

    public ProfileFragment() {

    }

    /**
     * Returns a fragment with no arguments, so the fragment reads everything from the current
     * Firebase user at view creation.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the root its layout params, while the
        // fragment manager adds the view to the container itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_profile, container, false);
        // Binding has to come before init, because setWidget and the database callback use the
        // bound fields right away.
        ButterKnife.bind(this, view);

        // mAuth has to be set before onStart, which calls addAuthStateListener on it.
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();


        init();

        return view;

    }


    private void init() {
        dialogUtils = new DialogUtils(getContext());
        connectionUtils = new ConnectionUtils(getContext());
        permissionUtil = new PermissionUtil(getContext());
        preferencesUtil = new PreferencesUtil();
        firebaseUtils = new FirebaseUtils(getContext());

        // Setup must run before listenToProfile, which reads the current user and the database
        // right away.
        settupfirebaseAuth();
        checkConnection();

        listenToProfile();
        setWidget();
    }

    private void settupfirebaseAuth() {
        Log.d("ContentValues", "SettupfirebaseAuth:setting firebase Auth ");

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        // mRef points at the database root.
        mRef = mDatabase.getReference();

    }

    private void checkConnection() {
        connectionUtils.isConnected();
    }

    private void setWidget() {

        // Tapping the edit icon opens EditProfileActivity on top of this fragment's activity. The
        // profile updates later through the live listener, not through a result.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Calls getCurrentUser().getUid() with no null check, so this needs a signed-in user when the
     * view is created. The listener is removed with the view in onDestroyView.
     */
    private void listenToProfile() {
        // The path is userdata/<uid>, so each user reads only the node under their own auth id.
        profileRef = FirebaseDatabase.getInstance().getReference().child("userdata")

                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // addValueEventListener returns the listener it was given, which is stored for removal.
        // The listener fires once with the current value and then again after every change under
        // that node.
        profileListener = profileRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // getValue returns null once the profile is removed (a deleted account);
                        // nothing is shown then.
                        data = dataSnapshot.getValue(UserData.class);
                        if (data == null) {
                            return;
                        }
                        // The slider pages are, in order, img_url2, img_url3 and img_url4. They
                        // are added without null checks, so the adapter gets whatever values
                        // UserData holds, null included.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(data.getImg_url2());
                        list.add(data.getImg_url3());
                        list.add(data.getImg_url4());


                        // When there is no photo URL, the launcher image resource is shown
                        // instead.
                        if (data.getPhoto_url() != null) {
                            // Glide is given the application context, so the request is not tied
                            // to the fragment's lifecycle.
                            Glide.with(getContext().getApplicationContext())
                                    .load(data.getPhoto_url())
                                    .into(profile_image);
                        } else {
                            Glide.with(getContext().getApplicationContext())
                                    .load(R.mipmap.ic_launcher_image_round)
                                    .into(profile_image);
                        }


                        // Name and age are joined with a comma and no space. For example, "Ann"
                        // and 25 give "Ann,25".
                        String name = data.getName()+","+String.valueOf(data.getAge());
                        username.setText(name);
                        if (data.getDescription() != null){
                            AboutMe.setText(data.getDescription());

                        }
                        if (data.getDescription() != null){
                            AboutMe.setText(data.getDescription());
                        }
                        if (data.getInterest() != null){
                            Interest.setText(data.getInterest());

                        }
                        // The two hobbies are joined with no separator, so "Golf" and "Chess" give
                        // "GolfChess". When only one is present, that one is shown. When both are
                        // null, the view is set to the empty string and earlier text is cleared.
                        String str = "";
                        if (data.getHobby() != null && data.getHobby2() != null){
                            str =  data.getHobby()+data.getHobby2();
                        }
                        else if(data.getHobby()==null && data.getHobby2() != null){
                            str =data.getHobby2();
                        }
                        else if(data.getHobby() != null && data.getHobby2() == null){
                            str =data.getHobby();
                        }
                        Hobbie.setText(str);
                        // Occupation, Interest and AboutMe keep their previous text when the new
                        // value is null.
                        if (data.getOccupation() != null){
                            Occupation.setText(data.getOccupation());
                        }


                        // The slider is rebuilt on every snapshot, so edits to the image URLs show
                        // up without reopening the screen.
                        setViewpager(list);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }



    private void setViewpager(ArrayList<String> list) {

        // Each call builds a fresh adapter. The indicator is attached to the pager again so that
        // it reflects the new adapter's page count.
        ImageSliderAdapter adapter = new ImageSliderAdapter(this.getContext(), list);
        viewpager.setAdapter(adapter);
        indicatorView.setViewPager(viewpager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The auth listener is live only between onStart and onStop, so sign-outs while the
        // fragment is stopped are not handled here.
        mAuth.addAuthStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(this);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the views are torn down, so no late snapshot writes into
        // destroyed views.
        profileRef.removeEventListener(profileListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The auth listener is removed here as well as in onStop.
        mAuth.removeAuthStateListener(this);
        super.onDestroy();
    }

}
