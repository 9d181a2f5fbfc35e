// Stand-in for the pattern lock's utils (called as e.b.a.b.a).
package e.b.a.b;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Turns drawn dots into a string: a(view, dots) joins the dot ids, e.g. "0125".
 */
public final class a {
    public static String a(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getId());
        }
        return builder.toString();
    }
}
