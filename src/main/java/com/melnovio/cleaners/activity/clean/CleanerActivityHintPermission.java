/*
 * Shows a small hint window spanning the screen width, with a title that callers can replace
 * through newIntent and a close button that finishes it. It sets SpeedAbstractActivity.isActive to
 * true on resume and false on pause, so that shared flag also covers this screen, which does not
 * extend SpeedAbstractActivity.
 */
package com.melnovio.cleaners.activity.clean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;

import app.theme.ThemeManager;

public class CleanerActivityHintPermission extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the light or dark layout through ThemeManager.
        ThemeManager.instance.setContentViewForTheme(this, R.layout.activity_hint_permission, R.layout.activity_hint_permission_black);
        TextView textViewTitle = findViewById(R.id.txt_hint_title);


        Window window = getWindow();
        // Lollipop and later draw behind a transparent status bar; KitKat only gets a translucent
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.btn_hint_close).setOnClickListener(v -> {
            finish();
        });

        // Full width and content height, centered vertically.
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without the extra, the layout's own title text stays.
        if (title != null) {
            textViewTitle.setText(title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SpeedAbstractActivity.isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        SpeedAbstractActivity.isActive = true;
    }

    private static final String EXTRA_TITLE = "title";

    /**
     * CleanerActivityStep1Permission starts this with the usage-access hint right after opening
     * the settings screen.
     */
    public static Intent newIntent(final Context packageContext, final String message) {
        final Intent intent = new Intent(packageContext, CleanerActivityHintPermission.class);
        intent.putExtra(EXTRA_TITLE, message);
        return intent;
    }
}
