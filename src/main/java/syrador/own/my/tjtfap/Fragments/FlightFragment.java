/*
 * Shows the signed-in user a list of other users whose stored airport matches their own, read from
 * the Firebase Realtime Database. onCreateView binds the widgets and calls init, which sets up the
 * Firebase handles, the click handlers and the adapter, then starts two persistent listeners: one
 * on the user's own airport node and one on their profile. Each airport change either shows the
 * empty state or runs a one-time query for up to 25 airport nodes with the same id, whose results
 * go to the adapter. The profile copy in mUserData gates the add-flight button, and an auth
 * listener held between onStart and onStop opens the login screen on sign-out.
 */
package syrador.own.my.tjtfap.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import syrador.own.my.tjtfap.Activities.AirportSearchActivity;
import syrador.own.my.tjtfap.Activities.LoginActivity;
import syrador.own.my.tjtfap.Activities.SettingsActivity;
import syrador.own.my.tjtfap.Adapter.FlightFragmentAdapter;
import syrador.own.my.tjtfap.Objects.Airport;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.ConnectionUtils;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.DialogUtils;
import syrador.own.my.tjtfap.Utils.PermissionUtil;
import syrador.own.my.tjtfap.Utils.TaskUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The fragment is its own auth listener, so the same object is what onStart adds and what onStop
 * and onDestroy remove.
 */
public class FlightFragment extends Fragment implements FirebaseAuth.AuthStateListener {


    public static final String FLIGHT_STRING = "FLIGHT";
    /**
     * Request code passed when the airport search activity is launched from the add-flight button.
     */
    public static final int PLACE_CODE = 1;
    public static final int FLIGHT_FRAGMENT = 0;
    private PermissionUtil permissionUtil;
    private ConnectionUtils connectionUtils;

    /**
     * Built only by retrieveChat, where the sender query and the receiver query each append their
     * chats to it when their results arrive.
     */
    private ArrayList<Chat> chatList;
    private FlightFragmentAdapter adapter;
    /**
     * Written only by the profile listener in retrieveMyData and read by the add-flight click
     * handler.
     */
    private UserData mUserData;
    // The airport and profile listeners of the view, removed with it in onDestroyView.
    private DatabaseReference airportRef, userdataRef;
    private ValueEventListener airportListener, userdataListener;

    //Firebase
    private FirebaseAuth mAuth;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mRef;
    private DialogUtils dialogUtils;
    Constants constants;
    /**
     * Non-final static holding the same value as PLACE_CODE; it is not read elsewhere in this
     * class.
     */
    public static int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;


    //Airport class
    private Airport mAirport;
    private ArrayList<Airport> airports;

    //Task updater
    private TaskUpdater taskUpdater;

    //Widgets
    @BindView(R.id.add_flight)
    ImageView addFlight;
    @BindView(R.id.MenuIcon)
    ImageView options;
    @BindView(R.id.empty_state_view)
    RelativeLayout empty_state_layout;
    @BindView(R.id.empty_state_textview2)
    TextView empty_state_textview;
    @BindView(R.id.Flight_RecyclerView)
    RecyclerView recyclerView;


    public static FlightFragment newInstance() {
        return new FlightFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_flight, container, false);
        // Binding must come before init, because setupWidgets and setRecyclerView use the bound
        // views.
        ButterKnife.bind(this, view);
        init();
        return view;
    }


    /**
     * The order matters: the adapter has to exist before retrieveMyData starts, because the
     * airport listener's callback calls retrieveOtherMatches, which uses the adapter.
     */
    private void init() {
        constants = new Constants();
        // SettupfirebaseAuth below assigns mRef again from the same default database instance.
        mRef = FirebaseDatabase.getInstance().getReference();
        dialogUtils = new DialogUtils(getContext());

        SettupfirebaseAuth();
        setupWidgets();
        setRecyclerView();
        retrieveMyData();
    }

    private void SettupfirebaseAuth() {
        Log.d("ContentValues", "SettupfirebaseAuth:setting firebase Auth ");
        mAuth =FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        mRef = mDatabase.getReference();
    }

    private void setRecyclerView() {
        // A new adapter is made on each view creation, so a recreated view starts with an empty
        // list until the airport listener fires.
        adapter = new FlightFragmentAdapter(getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requires a signed-in user, because getCurrentUser() returns null when there is none and the
     * getUid call would then throw.
     */
    private void retrieveMyData() {
        final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        // retrieve my airport data
        airportRef = rootRef.child("airport").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // A value listener fires once with the current data and again on every change to the node.
        // The returned listener is kept so onDestroyView can remove it.
        airportListener = airportRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Airport userAirport = snapshot.getValue(Airport.class);
                // getValue gives null when the node does not exist, so a user who has not picked
                // an airport sees the empty state.
                if (userAirport == null) {
                    setEmptyState();
                } else {
                    removerEmptyState();
                    retrieveOtherMatches(userAirport);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // This follows the profile, so photos added while the tab is open count. mUserData stays
        // null until the first read returns, or while there is no profile record.
        userdataRef = rootRef.child("userdata").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        userdataListener = userdataRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mUserData = snapshot.getValue(UserData.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Runs again on every change to the user's airport. The adapter is cleared first, so results
     * from an earlier airport do not stay. The query returns at most 25 airport nodes whose id
     * field equals the user's own. Example: with airport id X, it returns the children of
     * "airport" with id X. The user's own node also has id X, so it can be among them.
     */
    private void retrieveOtherMatches(Airport userAirport) {
        // The clear happens before the query is sent, so the list stays empty until the single
        // read returns.
        if (adapter.getItemCount() != 0) {
            adapter.clear();
        }
        String airport_id = userAirport.getId();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        ref.child("airport").orderByChild("id").equalTo(airport_id).limitToFirst(25).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Matches are gathered here and handed to the adapter in one call after the loop.
                HashSet<Airport> matches = new HashSet<>();
                Log.d("ContentValues", "onDataChange: retrieving matches");
                for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                    Airport anAirport = new Airport();
                    // In the copy handed to the adapter, id is filled from the stored user_id.
                    // Below, user_id is filled from the node key, which under "airport" is a
                    // user's uid, as the path in retrieveMyData shows.
                    anAirport.setId(userSnapshot.getValue(Airport.class).getUser_id());
                    // Each field is read by deserializing the child snapshot again with getValue.
                    anAirport.setIdent(userSnapshot.getValue(Airport.class).getIdent());
                    anAirport.setLan(userSnapshot.getValue(Airport.class).getLan());
                    anAirport.setLon(userSnapshot.getValue(Airport.class).getLon());
                    anAirport.setName(userSnapshot.getValue(Airport.class).getName());
                    anAirport.setMunicipality(userSnapshot.getValue(Airport.class).getMunicipality());
                    anAirport.setIso_country(userSnapshot.getValue(Airport.class).getIso_country());
                    anAirport.setUser_id(userSnapshot.getKey());
                    matches.add(anAirport);
                }
                // Called once per query result with the whole set, not once per match.
                adapter.updateAiportsHashset(matches);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Html.fromHtml renders the font tag, so "Meet" shows in black and the rest of the text keeps
     * the view's own colour.
     */
    private void setEmptyState() {
        empty_state_layout.setVisibility(View.VISIBLE);
        empty_state_textview.setText(Html.fromHtml("<font color='black'>Meet</font> users in the same location"));
        // The list is hidden so that only the empty-state layout shows. removerEmptyState reverses
        // both visibilities.
        recyclerView.setVisibility(View.GONE);
    }
    private void removerEmptyState(){
        empty_state_layout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

    }

    private void setupWidgets() {
        addFlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching for an airport is allowed only when both photo_url and img_url2 are
                // set, which a profile not read yet does not show.
                if (mUserData == null || mUserData.getPhoto_url()==null || mUserData.getImg_url2()==null){
                    Toast.makeText(getContext(), "Set atleats two images before meeting users", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    Intent intent = new Intent(getContext(), AirportSearchActivity.class);
                    // The result of the search activity comes back to this fragment's
                    // onActivityResult, under request code PLACE_CODE.
                    startActivityForResult(intent, PLACE_CODE);
                }
            }
        });
        // The menu icon opens settings with no result expected.
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs two one-time queries on "chat": one for chats the user sent and one for chats the user
     * received. Each appends to a fresh chatList when its result arrives, and neither result is
     * ordered before the other. A chat whose sender_id and receiver_id both equal the user's uid
     * matches both queries, so it is added twice.
     */
    private void retrieveChat() {
        chatList = new ArrayList<>();
        final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        rootRef.child("chat").orderByChild("sender_id").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                HashSet<Chat> MyChatList = new HashSet<>();
                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                    Chat chat = new Chat();
                    chat.setKey(snapshot1.getKey());
                    // This query reads each chat as a raw map. texting is turned into a boolean
                    // from its string form, so a stored boolean true and the string "true" both
                    // give true.
                    HashMap userMap = (HashMap<String, Object>) snapshot1.getValue();
                    chat.setTexting(Boolean.parseBoolean(userMap.get("texting").toString()));
                    chat.setSender_id(userMap.get("sender_id").toString());
                    chat.setSender_name(userMap.get("sender_name").toString());
                    chat.setReceiver_name(userMap.get("receiver_name").toString());
                    chat.setReceiver_id(userMap.get("receiver_id").toString());

                    ArrayList<Message> mMessageArrayList = new ArrayList<>();

                    // Messages come from the chat's "messages" child, in the order the snapshot
                    // returns them. A chat without that child gets an empty list.
                    for (DataSnapshot snapshot2 : snapshot1.child("messages").getChildren()) {
                        Message mMessage = new Message();
                        mMessage.setRead(snapshot2.getValue(Message.class).getRead());
                        mMessage.setSender_id(snapshot2.getValue(Message.class).getSender_id());
                        mMessage.setSend(snapshot2.getValue(Message.class).getSend());
                        mMessage.setText(snapshot2.getValue(Message.class).getText());
                        mMessage.setTime(snapshot2.getValue(Message.class).getTime());
                        mMessage.setKey(snapshot2.getKey());

                        mMessageArrayList.add(mMessage);
                    }
                    chat.setMessages(mMessageArrayList);
                    MyChatList.add(chat);
                }

                // Appended only after every child of this result is converted, so chatList gains
                // this query's chats all at once.
                chatList.addAll(MyChatList);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Same conversion as the sender query, except that chat fields are read through
        // getValue(Chat.class) instead of a raw map.
        rootRef.child("chat").orderByChild("receiver_id").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                HashSet<Chat> MyChatList = new HashSet<>();
                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                    Chat chat = new Chat();
                    chat.setKey(snapshot1.getKey());
                    chat.setTexting(snapshot1.getValue(Chat.class).getTexting());
                    chat.setSender_id(snapshot1.getValue(Chat.class).getSender_id());
                    chat.setSender_name(snapshot1.getValue(Chat.class).getSender_name());
                    chat.setReceiver_name(snapshot1.getValue(Chat.class).getReceiver_name());
                    chat.setReceiver_id(snapshot1.getValue(Chat.class).getReceiver_id());

                    ArrayList<Message> mMessageArrayList = new ArrayList<>();

                    for (DataSnapshot snapshot2 : snapshot1.child("messages").getChildren()) {
                        Message mMessage = new Message();
                        mMessage.setRead(snapshot2.getValue(Message.class).getRead());
                        mMessage.setSender_id(snapshot2.getValue(Message.class).getSender_id());
                        mMessage.setSend(snapshot2.getValue(Message.class).getSend());
                        mMessage.setText(snapshot2.getValue(Message.class).getText());
                        mMessage.setTime(snapshot2.getValue(Message.class).getTime());
                        mMessage.setKey(snapshot2.getKey());

                        mMessageArrayList.add(mMessage);
                    }
                    chat.setMessages(mMessageArrayList);
                    MyChatList.add(chat);
                }
                // Appended to the same list the sender query fills, so chatList ends with the
                // chats from both queries once both have returned.
                chatList.addAll(MyChatList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Firebase also calls this right after the listener is registered, and again on each sign-in
     * or sign-out.
     */
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

        // Once the user signs out, the login screen opens. This listener is only registered
        // between onStart and onStop.
        if (firebaseAuth.getCurrentUser()== null){
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added in onStart and removed in onStop, so each start holds one
        // registration.
        mAuth.addAuthStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so a stopped fragment does not react to auth
        // changes.
        mAuth.removeAuthStateListener(this);
    }

    @Override
    public void onDestroyView() {
        // Removing both value listeners with the view stops their callbacks from touching views
        // that no longer exist. The next onCreateView registers new ones. This is done before
        // super so the references are still valid.
        airportRef.removeEventListener(airportListener);
        userdataRef.removeEventListener(userdataListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removes the auth listener again at destroy time. onStop has usually removed it already
        // by this point.
        mAuth.removeAuthStateListener(this);
        super.onDestroy();
    }
}
