/*
 * Callback receiving a preferences object and the key that changed in it.
 */
package app.prefs.listeners;

import android.content.SharedPreferences;

public interface PrefKeyListener {

    void keyChanged(SharedPreferences preferences, String key);

}
