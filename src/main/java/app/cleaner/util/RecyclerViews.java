/*
 * Gives a list a vertical, non-reversed LinearLayoutManager built on the given context, replacing
 * any layout manager already set.
 */
package app.cleaner.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView setup shared by the list screens.
 */
public class RecyclerViews {

    /**
     * Lays the list out top to bottom.
     */
    public static void setup(RecyclerView recyclerView, Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
