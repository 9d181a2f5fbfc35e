package app.event.model;

public enum TrackedEvent {
    CLICK_SECURITY,
    CLICK_CPU,
    CLICK_CLEAN,
    CLICK_SPEED,
    CLICK_BATTERY,
    /**
     * Sentinel from findFirstUnrecorded when every listed event is already recorded.
     */
    NO_EVENT,
}
