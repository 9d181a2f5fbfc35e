/*
 * Callback taking a preference key and its new boolean value, returning a boolean.
 */
package app.prefs.listeners;

public interface PrefBooleanListener {

    boolean preferenceChange(String key, boolean value);

}
