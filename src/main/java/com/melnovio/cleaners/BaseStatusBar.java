/*
 * A view that takes the full width its parent offers and the system status bar height, which it
 * looks up when window insets are applied. Until insets arrive the height field is zero, so a
 * measure pass before that gives a zero-height view. On API 21 and later the constructor sets the
 * layout-fullscreen flag.
 */
package com.melnovio.cleaners;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class BaseStatusBar extends View {

    public int statusBarHeight;

    public BaseStatusBar(Context context) {
        this(context, null);
    }

    public BaseStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public final int dpToPx(float dp) {
        // Uses the system display density, so 24 dp at density 2.75 gives 66.0 px, rounded to 66.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the framework has no such dimension, and then the 24 dp
            // fallback is used instead.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = dpToPx(24);
            }

            insets = insets.consumeSystemWindowInsets();
        }

        return insets;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored entirely, so the parent cannot shrink or stretch the bar
        // vertically.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusBarHeight);
    }

}
