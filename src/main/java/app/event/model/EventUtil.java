/*
 * Compares two events by constant name; a null argument throws NullPointerException.
 */
package app.event.model;

public class EventUtil {
    public static boolean isSameEvent(TrackedEvent e1, TrackedEvent e2) {
        return e1.name().equals(e2.name());
    }
}
