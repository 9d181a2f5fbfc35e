/*
 * An activity that only shows the h_dialog_permission layout and has no logic of its own.
 */
package com.melnovio.cleaners;

import android.app.Activity;
import android.os.Bundle;

public class OverlayPermissionHintActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_dialog_permission);
    }
}
