/*
 * Stores boolean flags in private SharedPreferences files, and each read returns true when nothing
 * is stored yet. Permission flags share the "Permissions" file with the permission name as key,
 * recording whether that permission is still being asked for the first time. The notification
 * switch and the flight switch each live in a file of their own name, under that same name as key.
 * Writes use apply, so they are saved asynchronously.
 */
package syrador.own.my.tjtfap.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    public static final String PERMISSIONS ="Permissions";
    public static final String NOTIFICATION="Notification";
    public static final String FLIGHT = "Flight";
    public static void firstTimeAskingPermission(Context context,String permission,boolean isFirstTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERMISSIONS,Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(permission,isFirstTime).apply();
    }
    /**
     * Defaults to true, so any permission never recorded counts as a first ask.
     */
    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        return context.getSharedPreferences(PERMISSIONS,Context.MODE_PRIVATE).getBoolean(permission,true);
    }
    public static void switchBoolean(Context context,boolean bool){
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION,Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(NOTIFICATION,bool).apply();
    }
    /**
     * Notifications count as on until a value has been saved.
     */
    public static boolean getSwitchBoolean(Context context){
        return context.getSharedPreferences(NOTIFICATION,Context.MODE_PRIVATE).getBoolean(NOTIFICATION,true);
    }
    public static void flightSwitch(Context context, boolean active) {
        // Kept under its own file and key, apart from the notification switch.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferencesUtil.FLIGHT,Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(PreferencesUtil.FLIGHT,active).apply();
    }
    public static boolean getflightSwitch(Context context){
        return context.getSharedPreferences(PreferencesUtil.FLIGHT,Context.MODE_PRIVATE).getBoolean(PreferencesUtil.FLIGHT,true);
    }
}
