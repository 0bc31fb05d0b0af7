/*
 * Runtime-permission helpers for an Activity. The static checkPermission sorts one permission into
 * one of four listener callbacks, using PreferencesUtil to remember whether it has been asked
 * before. The instance methods ask the system for whole permission groups from the activity given
 * at construction. Answers return through that activity's onRequestPermissionsResult, tagged with
 * the request codes defined here.
 */
package syrador.own.my.tjtfap.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionUtil {
    /**
     * Only reports a state; onNeedPermission does not itself request anything, so the listener
     * must call a request method.
     */
    public interface PermissionAskListener{
        void onNeedPermission();
        void onPermissionPreviouslyDenied();
        void onPermissionDisabled();
        void onPermissionGranted();
    }
    /**
     * Request codes let onRequestPermissionsResult tell apart which group of permissions was asked
     * for; PERMISSIONS_REQUEST_CODE marks the one request of requestPermissions for every group
     * not granted.
     */
    public static final int LOCATION_REQUEST_CODE = 1;
    public static final int NETWORK_REQUEST_CODE = 2;
    public static final int INTERNET_REQUEST_CODE = 3;
    public static final int STORAGE_REQUEST_CODE = 4;
    public static final int PERMISSIONS_REQUEST_CODE = 5;
    private static final String[] STORAGE_PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] NETWORK_PERMISSIONS = { Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.INTERNET
    };
    private static final String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION

    };
    private static final String[] INTERNET_PERMISSION = {
            Manifest.permission.INTERNET
    };
    private Activity activity;
    private Context context;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     */
    public PermissionUtil(Context context){
        this.context = context;
        this.activity = (Activity) context;
    }
    /**
     * Permissions are treated as needing a prompt from API 23 (M) upward, where runtime
     * permissions start; below that every check reports granted.
     */
    public static boolean shouldAskPermission(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    /**
     * Says a prompt is needed only on API 23 and above, and only while the permission is not
     * granted.
     */
    private static boolean shouldAskPermission(Activity activity,String permission){
        boolean shouldAsk = shouldAskPermission();
        if (shouldAsk){
            int permissionResult = ActivityCompat.checkSelfPermission(activity,permission);
            return (permissionResult != PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }
    /**
     * Case order: granted, or below API 23, gives onPermissionGranted; else a pending rationale
     * gives onPermissionPreviouslyDenied; else the first ask gives onNeedPermission and records
     * it; any later ask gives onPermissionDisabled, the state after a denial with no rationale
     * shown.
     */
    public static void checkPermission(Activity activity,String permission, PermissionAskListener listener ){
        if (shouldAskPermission(activity,permission)){
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)){
                listener.onPermissionPreviouslyDenied();
            }else{
                if (PreferencesUtil.isFirstTimeAskingPermission(activity,permission)){
                    // Recording false here makes every later call that reaches this branch report
                    // onPermissionDisabled.
                    PreferencesUtil.firstTimeAskingPermission(activity,permission,false);
                    listener.onNeedPermission();
                }else{
                    listener.onPermissionDisabled();
                }
            }
        }else{
            listener.onPermissionGranted();
        }
    }
    /**
     * For example, with INTERNET granted but storage and location not, one request asks for READ
     * and WRITE storage plus COARSE and FINE location under PERMISSIONS_REQUEST_CODE; with all
     * three granted nothing is sent.
     */
    public void requestPermissions(){
        // Each permission group is checked by a single member, and the groups not granted are
        // asked for in one request, since a request sent while another is pending is denied.
        int internetResult = ActivityCompat.checkSelfPermission(context,android.Manifest.permission.INTERNET);
        int storageResult = ActivityCompat.checkSelfPermission(context,android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int locationResult = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ArrayList<String> permissions = new ArrayList<>();
        if (internetResult != PackageManager.PERMISSION_GRANTED){
            permissions.addAll(Arrays.asList(INTERNET_PERMISSION));
        }
        if (storageResult != PackageManager.PERMISSION_GRANTED){
            permissions.addAll(Arrays.asList(STORAGE_PERMISSIONS));
        }
        if (locationResult != PackageManager.PERMISSION_GRANTED){
            permissions.addAll(Arrays.asList(LOCATION_PERMISSIONS));
        }
        if (!permissions.isEmpty()){
            ActivityCompat.requestPermissions(activity,permissions.toArray(new String[0]),PERMISSIONS_REQUEST_CODE);
        }
    }
    public void requestLocationPermission(){
        // Only coarse location is checked, but both location permissions are requested together.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity,LOCATION_PERMISSIONS,LOCATION_REQUEST_CODE);
    }
    public void requestNetWorkPermission(){
        // Only ACCESS_NETWORK_STATE is checked; if it is missing, all three network-group
        // permissions are requested.
        int networkResult = ActivityCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_NETWORK_STATE);
        if (networkResult != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,NETWORK_PERMISSIONS,NETWORK_REQUEST_CODE);
        }
    }
    public void requestInternetPermission(){
        int internetResult = ActivityCompat.checkSelfPermission(context,android.Manifest.permission.INTERNET);
        if (internetResult != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,INTERNET_PERMISSION,INTERNET_REQUEST_CODE);
        }
    }
    /**
     * Asks for both location permissions without checking first, from the activity given to the
     * constructor.
     */
    public void requestLocation(Activity activity){
        ActivityCompat.requestPermissions(this.activity,LOCATION_PERMISSIONS,LOCATION_REQUEST_CODE);
    }

}
