/*
 * Keeps one string set per clean category in a private preferences file, keyed by the constant
 * name, so each save replaces only that category's entry.
 */
package app.cleaner.util;

import android.content.Context;

import app.clean.category.CleanCategory;

import java.util.Set;

/**
 * Remembers which packages the last clean of each category went over, in the "CleanHistory"
 * preferences under the category name.
 */
public class CleanHistory {

    /**
     * Replaces the set stored for the category. Safe to call from a background thread.
     */
    public static void saveCleaned(Context context, Set<String> packages, CleanCategory category) {
        // apply() updates the in-memory copy at once and writes the file later, so the caller does
        // not wait on disk.
        context.getSharedPreferences("CleanHistory", Context.MODE_PRIVATE)
                .edit()
                .putStringSet(category.name(), packages)
                .apply();
    }
}
