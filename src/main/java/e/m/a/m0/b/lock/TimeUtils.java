/*
 * Time helpers for lock deadlines: a past-check and a minutes-to-milliseconds conversion.
 */
package e.m.a.m0.b.lock;

public class TimeUtils {

  public static boolean isPast(long timestamp) {
    return timestamp <= System.currentTimeMillis();
  }

  public static int minutesToMillis(int minutes) {
    return minutes * 1000 * 60;
  }

}
