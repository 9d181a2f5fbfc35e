// Stand-in for the pattern lock's utils (PatternLockUtils).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Turns drawn dots into a string: patternToString(view, dots) joins the dot ids, e.g. "0125".
 */
public final class PatternLockUtils {
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getId());
        }
        return builder.toString();
    }
}
