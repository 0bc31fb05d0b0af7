/*
 * A settings screen that binds its views with ButterKnife and, in init(), does five things: it
 * starts in-app billing setup, opens Firebase handles, wires click handlers, restores the
 * notification switch and loads the signed-in user's profile. Billing runs as a chain of
 * callbacks. A successful setup registers a broadcast receiver and queries the inventory. Each
 * owned coin pack whose developer payload matches Constants.user_id is consumed, and each finished
 * consume adds that pack's coins to scoins and writes the total to the database. Purchases start
 * from the coin dialog and come back through onActivityResult into the helper. The auth listener
 * is attached only between onStart and onStop.
 */
package syrador.own.my.tjtfap.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;
import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import syrador.own.my.tjtfap.AidlUtils.IabBroadcastReceiver;
import syrador.own.my.tjtfap.AidlUtils.IabHelper;
import syrador.own.my.tjtfap.AidlUtils.IabResult;
import syrador.own.my.tjtfap.AidlUtils.Inventory;
import syrador.own.my.tjtfap.AidlUtils.Purchase;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Service.NotificationService;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.DialogUtils;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

/**
 * The activity is its own billing broadcast listener and its own auth state listener, so both
 * callbacks arrive as methods on this instance.
 */
public class SettingsActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener, FirebaseAuth.AuthStateListener {

    static final String TAG = "SkyFu";
    public static final String SETTINGS_STRING = "SettingActivity";
    public static final String NOTIFICATION_POPUO = "Notifications";

    @BindView(R.id.settings_back)
    ImageView back;
    @BindView(R.id.Settings_ProfileImage)
    CircleImageView imageView;
    @BindView(R.id.Settings_Profile_UserName)
    TextView username;
    @BindView(R.id.Settings_Rel_Layout3)
    CardView CoinsView;
    @BindView(R.id.Settings_Rel_Layout8)
    CardView FeedbackCardview;
    @BindView(R.id.Settings_Rel_Layout6)
    CardView ShareCardView;
    @BindView(R.id.Settings_EditProfile)
    TextView editprofile;
    @BindView(R.id.Privacy)
    TextView Privacy;
    @BindView(R.id.Open_Source)
    TextView OpenSource;
    @BindView(R.id.Sign_out)
    TextView sign_out;
    @BindView(R.id.Delete_Account)
    TextView deleteAcc;
    @BindView(R.id.AppName)
    TextView Appname;
    @BindView(R.id.Version)
    TextView version;
    @BindView(R.id.SwitchNoti)
    Switch aSwitch;

    private SharedPreferences preference;


    /*iap stuff*/
    private BillingClient mBillingClient;
    /**
     * Every billing callback below returns early when this is null.
     */
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadCastReceiver;
    /**
     * Request code passed to launchPurchaseFlow. onActivityResult hands every result to the
     * helper, which picks out the one for this purchase flow.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Both fields point at this same object. They are set in the constructor, but methods that
     * need an attached context are only called on them from onCreate onward.
     */
    private Context context;
    private Activity activity;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private FirebaseDatabase mDatabase;
    private DatabaseReference mRef;

    private DialogUtils dialogUtils;

    private FirebaseStorage storage;
    private StorageReference storageReference;

    private PreferencesUtil preferencesUtil;

    int i;
    /**
     * Coin balance. It starts at 0 and is filled by GetUserData when the database read returns.
     * The purchase dialog shows it, and the consume callback raises it.
     */
    int scoins;
    /**
     * Coins credited per consumed SKU: bronze 1, silver 10, silver2 15, platinum 25. For example,
     * a balance of 3 plus a consumed silver pack gives 13.
     */
    final int bronze = 1;
    final int silver = 10;
    final int silver2 = 15;
    final int platinum = 25;

    private UserData userData;
    private SettingsActivity mActivity;


    public SettingsActivity() {
        context = SettingsActivity.this;
        activity = this;
        // Gives userData a non-null value before the asynchronous profile read replaces it. That
        // read may also replace it with null.
        userData = new UserData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView so each @BindView id resolves in the inflated layout.
        ButterKnife.bind(this);
        /*Initialization time*/
        init();
    }

    /**
     * The order matters. Billing setup only starts here and finishes later in its listener.
     * SettupfirebaseAuth must run before GetUserData, which reads mAuth. dialogUtils must exist
     * before the click handlers from Intents() can fire.
     */
    private void init() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // The helper wraps the billing service connection and receives the key string exactly as
        // written.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure the user sees an error dialog and no receiver is registered, which is
                // why onDestroy checks mBroadCastReceiver for null.
                if(!result.isSuccess()){
                    complain("We are having issues connecting" + result);
                    return;
                }
                if(mHelper == null)
                    return;
                // The receiver calls receivedBroadcast() on this activity, which queries the
                // inventory again.
                mBroadCastReceiver = new IabBroadcastReceiver(SettingsActivity.this);
                IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
                registerReceiver(mBroadCastReceiver, broadcastFilter);
                Log.e(TAG, "onIabSetupFinished: Querying inventory");
                try {
                    // The helper runs one asynchronous operation at a time. Starting a second
                    // while one is running throws IabAsyncInProgressException.
                    mHelper.queryInventoryAsync(mGotInventorListener);
                }
                catch (IabHelper.IabAsyncInProgressException e){
                    complain("Error querying inventory. Another async operation in progress");
                }
            }
        });
        dialogUtils = new DialogUtils(context);
        // Sets mAuth, which GetUserData dereferences, so it has to run first.
        SettupfirebaseAuth();
        Intents();
        setaSwitch();
        GetUserData();
    }

    /**
     * For each of the four SKUs, an owned purchase that passes verifyDeveloperPayload is consumed.
     * Every consumeAsync is its own asynchronous operation. If the helper is still busy, the
     * exception is caught and that SKU stays owned until a later inventory query.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventorListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                complain("Failed to query invetory" + result);
                return;
            }
            Log.e(TAG, "onQueryInventoryFinished: Query inventory was successful." );

            // These locals shadow the int fields of the same names inside this callback.
            Purchase bronze = inventory.getPurchase("bronze");
            if(bronze!=null&&verifyDeveloperPayload(bronze)){
                try{
                    mHelper.consumeAsync(bronze, mConsumeFinishedListener);
                }catch(IabHelper.IabAsyncInProgressException e){
                }
            }

            Purchase silver = inventory.getPurchase("silver");
            if(silver!=null&&verifyDeveloperPayload(silver)){
                try{
                    mHelper.consumeAsync(silver, mConsumeFinishedListener);
                }catch(IabHelper.IabAsyncInProgressException e){
                }
            }

            Purchase silver2 = inventory.getPurchase("silver2");
            if(silver2!=null&&verifyDeveloperPayload(silver2)){
                try{
                    mHelper.consumeAsync(silver2, mConsumeFinishedListener);
                }catch(IabHelper.IabAsyncInProgressException e){
                }
            }

            Purchase platinum = inventory.getPurchase("platinum");
            if(platinum!=null&&verifyDeveloperPayload(platinum)){
                try{
                    mHelper.consumeAsync(platinum, mConsumeFinishedListener);
                }catch(IabHelper.IabAsyncInProgressException e){
                }
            }
        }
    };

    private void GetUserData() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = database.getReference();
        // Reads userdata/<uid> once instead of keeping a listener, so later database changes do
        // not refresh the screen. getCurrentUser() must be non-null when this runs.
        databaseReference.child("userdata").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // getValue yields null when the node does not exist.
                userData = dataSnapshot.getValue(UserData.class);
                // A user with no profile record yet has nothing to show.
                if (userData == null) {
                    return;
                }
                if (userData.getPhoto_url() != null) {
                    // Glide is given the application context rather than the activity.
                    Glide.with(context.getApplicationContext()).load(userData.getPhoto_url()).into(imageView);
                }
                username.setText(userData.getName());
                scoins = (int) userData.getScoins();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void setaSwitch() {
        // The switch starts from the stored preference. Each toggle writes the new state straight
        // back, so the stored value always matches the switch.
        boolean disable = PreferencesUtil.getSwitchBoolean(context);
        aSwitch.setChecked(disable);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferencesUtil.switchBoolean(context, true);
                } else {
                    PreferencesUtil.switchBoolean(context, false);
                }
            }
        });
    }

    private void SettupfirebaseAuth() {
        Log.d(TAG, "SettupfirebaseAuth:setting firebase Auth ");
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        mRef = mDatabase.getReference();
    }

    /**
     * Attaches a click handler to each tappable view. Most of them open another activity or a
     * dialog.
     */
    private void Intents() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
        editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditProfileActivity.class);
                startActivity(intent);
            }
        });
        CoinsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coin dialog, which shows scoins as it stands at that moment.
                DialogInit();
            }
        });
        ShareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareCardView();
            }
        });
        Privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrivacyTermsActivity.class);
                startActivity(intent);
            }
        });
        OpenSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenSourceNotices();
            }
        });
        FeedbackCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.setAlertDialogSignOut("Are you sure?", "Sign out", "Cancel", false, null);
            }
        });
        deleteAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.setAlertDialogDeletAcc("Are you sure you want to delete your account?", "Sign out", "Cancel", true, "Deleting will terminate your account. All your data will be lost");
            }
        });
    }

    /**
     * Builds the notice list from string resources, one entry per library, and shows it in a
     * licenses dialog. setIncludeOwnLicense(true) adds the dialog library's own notice.
     * getColor(int) on a Context requires API level 23 or higher.
     */
    public void showOpenSourceNotices() {
        final Notices notices = new Notices();
        notices.addNotice(new Notice(context.getString(R.string.CircleImageview), context.getString(R.string.CircleImageviewUrl), context.getString(R.string.CircleImageviewCopyright), new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice(context.getString(R.string.ButterKnife), context.getString(R.string.ButterKnifeUrl), context.getString(R.string.ButterKnifeCopyright), new GnuLesserGeneralPublicLicense21()));
        notices.addNotice(new Notice(context.getString(R.string.Glide), context.getString(R.string.GlideUrl), context.getString(R.string.GlideCopyright), new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice(context.getString(R.string.PageIndicatorView), context.getString(R.string.PageIndicatorViewUrl), context.getString(R.string.PageIndicatorViewCopyright), new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice(context.getString(R.string.BottomNavigationViewEx), context.getString(R.string.BottomNavigationViewExUrl), context.getString(R.string.BottomNavigationViewCopyright), new ApacheSoftwareLicense20()));
        new LicensesDialog.Builder(this)
                .setTitle("Open source")
                .setNotices(notices)
                .setDividerColor(getColor(R.color.RedSec))
                .setIncludeOwnLicense(true)
                .setCloseText("Close")
                .build()
                .show();
    }

    /**
     * Inflates the purchase layout and maps its four cards to the SKUs bronze, silver, silver2 and
     * platinum. The balance text is set once, so it does not change while the dialog stays open.
     */
    private void DialogInit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogs = inflater.inflate(R.layout.purchase_dialogs, null);
        CardView cardView1 = dialogs.findViewById(R.id.Cardview1);
        TextView textView = dialogs.findViewById(R.id.SkyCoins);
        CardView cardView2 = dialogs.findViewById(R.id.Cardview2);
        CardView cardView3 = dialogs.findViewById(R.id.Cardview3);
        CardView cardView4 = dialogs.findViewById(R.id.Cardview4);
        textView.setText(String.valueOf(scoins));
        /*1 coin:*/
        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lauchBillingFlow("bronze");
            }
        });
        /*10 coins:*/
        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lauchBillingFlow("silver");
            }
        });

        /*15 coins*/
        cardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lauchBillingFlow("silver2");
            }
        });
        cardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lauchBillingFlow("platinum");
            }
        });
        builder.setView(dialogs);
        builder.create();
        builder.show();
    }

    /**
     * Sends a plain-text share with a fixed subject and empty body through the system chooser, so
     * the user picks the target app.
     */
    private void setShareCardView() {
        Intent shareintent = new Intent().setAction(Intent.ACTION_SEND);
        shareintent.setType("text/plain");
        shareintent.putExtra(Intent.EXTRA_SUBJECT, "SkyFunApp: Meet new people while traveling");
        shareintent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(shareintent, "Share"));
    }

    /**
     * Called by IabBroadcastReceiver. It queries the inventory again, so purchases reported by
     * that broadcast are consumed and credited.
     */
    @Override
    public void receivedBroadcast() {
        Log.e(TAG, "receivedBroadcast: Querying inventory" );
        try {
            mHelper.queryInventoryAsync(mGotInventorListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Logs the message and also shows it to the user in a dialog through alert().
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }




    /**
     * Launches the purchase for the given SKU with Constants.user_id as the developer payload.
     * verifyDeveloperPayload later compares against that same value.
     */
    private void lauchBillingFlow(String purchase){

            try{
            mHelper.launchPurchaseFlow(activity, purchase,RC_REQUEST, mPurchaseListener, Constants.user_id);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }

    }
    /**
     * On success this only logs. Coins are credited only in mConsumeFinishedListener, which runs
     * after an inventory query consumes the purchase.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if(mHelper == null)
                return;
            if(result.isFailure()){
                complain("Error purchasing:" + result);
                return;
            }
            if(!verifyDeveloperPayload(purchase)){
                complain("Error purchasing. Authenticating verifying failed.");
                return;
            }
            Log.d(TAG, "onIabPurchaseFinished: Purchase succesful");


        }
    };

    /**
     * Returns true only when the stored payload equals Constants.user_id exactly. A purchase made
     * with a different id fails the check and is neither consumed nor credited.
     */
    boolean verifyDeveloperPayload(Purchase con){
        String payload = con.getDeveloperPayload();
        con.getOriginalJson();
        if(payload.equals(Constants.user_id))
            return true;
        else return false;

    }


    /**
     * Matches the consumed SKU and adds its count to scoins. For example, a balance of 20 plus a
     * platinum pack gives 45. It then writes the new total and confirms with a dialog. Any other
     * SKU changes nothing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if(mHelper == null)
                return;

            if(purchase.getSku().equals("bronze")){
                scoins = scoins + bronze;
                // Overwrites the stored value with the local total instead of incrementing it
                // remotely. The result is therefore only right if GetUserData has already loaded
                // scoins.
                mRef.child("userdata").child(Constants.user_id).child("scoins").setValue(scoins);
                alert("Coins purchased");
            }
            else if(purchase.getSku().equals("silver")){
                scoins = scoins + silver;
                mRef.child("userdata").child(Constants.user_id).child("scoins").setValue(scoins);
                alert("Coins purchased");
            }
            else if (purchase.getSku().equals("silver2")){
                scoins = scoins + silver2;
                mRef.child("userdata").child(Constants.user_id).child("scoins").setValue(scoins);
                alert("Coins purchased");
            }
            else if (purchase.getSku().equals("platinum")){
                scoins = scoins + platinum;
                mRef.child("userdata").child(Constants.user_id).child("scoins").setValue(scoins);
                alert("Coins purchased");
            }
        }
    };

    /**
     * Uses the framework AlertDialog. Its neutral OK button has no listener and just closes the
     * dialog.
     */
    void alert(String message) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Only the signed-out state acts. This screen is not finished, so it stays on the back
        // stack under the login screen.
        if (firebaseAuth.getCurrentUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if(mHelper == null)
            return;

        // Pass on the activity result to the helper for handling
        if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode,resultCode,data);
        }
        else {
            Log.e(TAG, "onActivityResult: Handled" );

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // FirebaseAuth also calls the listener right after it is added, so an already signed-out
        // user is sent to LoginActivity at once.
        mAuth.addAuthStateListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener here means auth changes are only seen while the screen is visible.
        mAuth.removeAuthStateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the auth listener again before the activity is destroyed.
        mAuth.removeAuthStateListener(this);
        // the receiver is only registered once billing setup succeeded
        if(mBroadCastReceiver!=null)
            unregisterReceiver(mBroadCastReceiver);
    }


    /**
     * Starts NotificationService only when the stored switch preference is on.
     */
    private void notifyMessage() {
        boolean cha = PreferencesUtil.getSwitchBoolean(context);
        if (cha) {
            startService(new Intent(context, NotificationService.class));
        }
    }

}
