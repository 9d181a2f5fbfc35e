// Stand-in for the pattern lock's Rx helper (RxPatternLockView).
package com.andrognito.rxpatternlockview;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;

import io.reactivex.Observable;

/**
 * The Observable from patternComplete(view) emits an event for each pattern completed on the view while subscribed.
 */
public final class RxPatternLockView {
    public static Observable<PatternLockCompleteEvent> patternComplete(PatternLockView view) {
        return Observable.create(emitter -> {
            PatternLockView.Listener listener = pattern -> emitter.onNext(new PatternLockCompleteEvent(pattern));
            view.addListener(listener);
            emitter.setCancellable(() -> view.removeListener(listener));
        });
    }
}
