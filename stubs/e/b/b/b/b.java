// Stand-in for the pattern lock's pattern-complete event (called as e.b.b.b.b).
package e.b.b.b;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * One completed pattern; a() is the drawn dots in order.
 */
public final class b {
    private final List<PatternLockView.Dot> pattern;

    public b(List<PatternLockView.Dot> pattern) {
        this.pattern = pattern;
    }

    public List<PatternLockView.Dot> a() {
        return pattern;
    }
}
