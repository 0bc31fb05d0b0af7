/*
 * Writes and reads timestamps stored as yyyy-MM-dd'T'HH:mm:ss text with no zone offset.
 * getTimestamp writes the current time as US/Pacific wall-clock time, and each reader parses with
 * the same zone, so the instant comes back intact. The readers then show it as a relative age, a
 * full date and time, or a time of day. Each call builds a fresh SimpleDateFormat, so no formatter
 * is shared between threads.
 */
package syrador.own.my.tjtfap.Utils;

import android.os.Handler;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
    private static final String TAG = "DateUtils";

    public static String getTimestamp(){

        String timestamp;

        // Locale.US keeps the digits and the literal T fixed whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("US/Pacific"));

        timestamp = sdf.format(new Date());

        return timestamp;
    }


    /**
     * Measures the time from the parsed timestamp to now and names it in its largest whole unit; a
     * timestamp that fails to parse gives "0".
     */
    public static String getTimestampDifference(String timestamp) {

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                handler.postDelayed(this, 5000);
            }
        };

        Log.d(TAG, "getTimestampDifference: getting timestamp difference.");

        String difference = "";
        Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("US/Pacific"));

        Date today = c.getTime();

        sdf.format(today);

        try{
            Date startDate = sdf.parse(timestamp);

            long different = today.getTime() - startDate.getTime();

            // Each unit is the whole elapsed span truncated, not a remainder: 90 minutes gives
            // hours 1 and minutes 90, so the chain below reports "1hr ago".
            final int days = (int) (different / 1000 / 60 / 60 / 24);
            final int hours = (int) (different / 1000 / 60 / 60);
            final int minutes = (int) (different / 1000 / 60);
            final int seconds = (int) (different / 1000);

            //Report the largest nonzero unit
            if(days == 0 && hours == 0 && minutes == 0 && seconds < 3){
                // Under three seconds, such as a timestamp written 2 seconds ago, counts as "Just
                // now"; three to 59 seconds falls to the last branch and gives, for example,
                // "45sec ago".
                difference = "Just now";
            }else if(days != 0){
                difference = String.valueOf(days) + "d ago";
            }else if(hours != 0){
                difference = String.valueOf(hours) + "hr ago";
            }else if(minutes != 0){
                difference = String.valueOf(minutes) + "m ago";
            }else if(seconds >= 3){
                difference = String.valueOf(seconds) + "sec ago";
            }
        }catch (ParseException e){
            Log.e(TAG, "getTimestampDifference: ParseException: " + e.getMessage());
            difference = "0";
        }

        return difference;
    }
    public static String getTimeStampDate(String timestamp){
        String date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("US/Pacific"));

            // No time zone is set on this format, so the instant is shown in the device default
            // zone; a parse failure returns an empty string.
            SimpleDateFormat displayFormat = new SimpleDateFormat("EEE d MMM yy hh:mm aa", Locale.US);

            Date time = sdf.parse(timestamp);

            date = displayFormat.format(time);
        }catch (ParseException exception){
            Log.e(TAG, "getTimeStampDate: ParseException:", exception.getCause());
            date = "";
        }

        return date;
    }
    public static String getTimeStampHour(String timestamp){
        String date = null;
        try {
            // Reads a stored timestamp and gives its time of day in the device default time zone,
            // e.g. "02:03 PM".
            SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("US/Pacific"));

            Date time = sdf.parse(timestamp);

            date = new SimpleDateFormat("hh:mm aa", Locale.US).format(time);
        }catch (ParseException exception){
            Log.e(TAG, "getTimeStampHour: ParseException:", exception.getCause());
            // An unparsable timestamp gives "0" here, unlike the empty string from
            // getTimeStampDate.
            date = "0";
        }

        return date;
    }
}
