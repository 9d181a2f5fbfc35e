/*
 * Static wrapper over one private preferences file, where each value is keyed by the name of its
 * Key constant. init must run before any other method, because every method reads the static prefs
 * field. Setters write asynchronously through apply.
 */
package app.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    public enum Key{
        IS_VIP,
        TYPE_VIP,
        STATUS_MONTH_SUB,
        TRIAL_TIMER,
        GDRP,
        SKU_CACHE,
        FB_DEEP_LINK,
        IS_ALLOW_FLOAT_NOTIFICATIONS_APP
    }

    public enum GdprState {
        DONE, DISAGREE, NOT_NECESSARY, NONE
    }

    public static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
    }


    public static String getString(Key key){
        return prefs.getString(key.name(), null);
    }
    public static long getLong(Key key){
        // Returns 0 for a key that was never set; TrialTimer treats a value of 0 or below as no
        // stored end time.
        return prefs.getLong(key.name(), 0);
    }

    public static boolean isVip(){
        return prefs.getBoolean(Key.IS_VIP.name(), false);
    }

    public static Boolean getBoolean(Key key, boolean defaultValue){
        return prefs.getBoolean(key.name(), defaultValue);
    }

    public static void setBoolean(Key key, boolean value){
        prefs.edit().putBoolean(key.name(), value).apply();
    }

    public static void setString(Key key, String value){
        prefs.edit().putString(key.name(), value).apply();
    }

    public static void setLong(Key key, long value){
        prefs.edit().putLong(key.name(), value).apply();
    }

    public static GdprState getGdprState() {
        // The state is stored under GDRP as a constant's name; a missing value defaults to "NONE",
        // and any unrecognised string also falls through to NONE.
        String state = prefs.getString(Key.GDRP.name(), "NONE");

        if(state.equals("DONE"))
            return GdprState.DONE;
        else if(state.equals("DISAGREE"))
            return GdprState.DISAGREE;
        else if(state.equals("NOT_NECESSARY"))
            return GdprState.NOT_NECESSARY;
        return GdprState.NONE;
    }
}
