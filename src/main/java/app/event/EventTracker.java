/*
 * Keeps event names in a list without duplicates and reports the first unrecorded event from an
 * ordered list.
 */
package app.event;

import java.util.ArrayList;
import java.util.List;

import app.event.model.TrackedEvent;

public class EventTracker {
    public List<String> recordedEvents = new ArrayList<>();

    public boolean isRecorded(TrackedEvent event) {
        return recordedEvents.contains(event.name());
    }

    public void record(TrackedEvent event) {
        // Duplicates are ignored, so each name appears at most once.
        if (!isRecorded(event)) recordedEvents.add(event.name());
    }

    /**
     * Calls back exactly once, synchronously: with [CLICK_CPU, CLICK_SPEED] and CLICK_CPU recorded
     * it passes CLICK_SPEED, and an empty or fully recorded list yields NO_EVENT.
     */
    public void findFirstUnrecorded(List<TrackedEvent> events, EventCallback callback) {
        for (TrackedEvent event : events) {
            if (!isRecorded(event)) {
                callback.onEvent(event);
                return;
            }
        }
        callback.onEvent(TrackedEvent.NO_EVENT);
    }

    public interface EventCallback {
        void onEvent(TrackedEvent event);
    }
}
