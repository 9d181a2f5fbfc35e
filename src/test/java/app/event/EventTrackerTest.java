/*
 * Checks EventTracker without Android: record stores events without duplicates, and
 * findFirstUnrecorded reports the first listed event not yet recorded, or NO_EVENT when all are
 * recorded.
 */
package app.event;

import static org.junit.Assert.assertEquals;

import app.event.model.TrackedEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventTrackerTest {

    @Test
    public void theFirstUnrecordedEventIsReportedWithoutRecordingIt() {
        EventTracker tracker = new EventTracker();
        List<TrackedEvent> events = Arrays.asList(TrackedEvent.CLICK_SPEED, TrackedEvent.CLICK_CPU);
        List<TrackedEvent> reported = new ArrayList<>();

        tracker.record(TrackedEvent.CLICK_SPEED);
        tracker.findFirstUnrecorded(events, reported::add);
        tracker.findFirstUnrecorded(events, reported::add);
        tracker.record(TrackedEvent.CLICK_CPU);
        tracker.record(TrackedEvent.CLICK_CPU);
        tracker.findFirstUnrecorded(events, reported::add);

        // CLICK_CPU is reported twice because reporting does not record it, and recording it twice
        // still leaves only two entries.
        assertEquals(Arrays.asList(TrackedEvent.CLICK_CPU, TrackedEvent.CLICK_CPU, TrackedEvent.NO_EVENT), reported);
        assertEquals(2, tracker.recordedEvents.size());
    }
}
