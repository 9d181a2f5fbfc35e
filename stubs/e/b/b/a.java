// Stand-in for the pattern lock's Rx helper (called as e.b.b.a).
package e.b.b;

import com.andrognito.patternlockview.PatternLockView;

import e.b.b.b.b;

import io.reactivex.Observable;

/**
 * The Observable from a(view) emits an event for each pattern completed on the view while subscribed.
 */
public final class a {
    public static Observable<b> a(PatternLockView view) {
        return Observable.create(emitter -> {
            PatternLockView.Listener listener = pattern -> emitter.onNext(new b(pattern));
            view.addListener(listener);
            emitter.setCancellable(() -> view.removeListener(listener));
        });
    }
}
