/*
 * Immutable pair of a package name and a usage event type, emitted by the locked-app event stream.
 * Its value equality over both fields is what lets that stream drop consecutive repeats.
 */
package e.m.a.m0.b.appinfo;

import java.util.Objects;

public class EventWrapper {

  public final String pkg;
  public final int eventType;

  public EventWrapper(String pkg, int eventType) {
    this.pkg = pkg;
    this.eventType = eventType;
  }

  public int getEventType() {
    return eventType;
  }

  public String getPkg() {
    return pkg;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // The exact class check, not instanceof, means an instance of a subclass never equals an
    // EventWrapper.
    if (obj == null || EventWrapper.class != obj.getClass()) return false;
    EventWrapper that = (EventWrapper) obj;
    return eventType == that.eventType && pkg.equals(that.pkg);
  }

  @Override
  public int hashCode() {
    return Objects.hash(pkg, eventType);
  }

  @Override
  public String toString() {
    return "EventWrapper{" + "pkg='" + pkg + '\'' + ", eventType=" + eventType + '}';
  }
}
