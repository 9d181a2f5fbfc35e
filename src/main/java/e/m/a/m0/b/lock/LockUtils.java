/*
 * Static helpers for the app locker. They provide a polled stream of usage events for locked
 * packages, intent senders that start LockService with a "type" command, app metadata lookup, the
 * list of lockable apps, timeout choices and a package-name heuristic. LockStore keeps all
 * persistent locker state in one preferences file: per-package lock flags, a lock count, the
 * secret pattern, the mode, the timeout and per-package unlock deadlines. The overlay and the
 * registration flow share this store. The secret saved at registration is the one the overlay
 * compares against, and a correct pattern writes the deadline that getLockTimeout returns.
 */
package e.m.a.m0.b.lock;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.adapter.clean.JunkInfo;
import com.melnovio.cleaners.adapter.locker.TimeoutItemsAdapter;
import com.melnovio.cleaners.services.locker.LockService;
import com.yandex.metrica.YandexMetrica;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.CleanerUtils;
import e.m.a.m0.b.appinfo.AppInfo;
import e.m.a.m0.b.appinfo.EventWrapper;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LockUtils {

  /**
   * Alias of observeForegroundEvents, carrying the same API 21 requirement.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static Flowable<EventWrapper> observeLockedApp(Context context, LockStore lockStore) {
    return observeForegroundEvents(context, lockStore);
  }

  /**
   * Every 500 ms, polls usage stats for the last 1.5 s and emits a foreground or background event
   * for a locked package. Each window overlaps the previous ones, so one event is usually seen on
   * several ticks; distinctUntilChanged collapses these repeats. A package that goes foreground,
   * then background, then foreground again still emits three times, because each item differs from
   * the one before it.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static Flowable<EventWrapper> observeForegroundEvents(Context context, LockStore lockStore) {

    // interval emits on Rx's computation scheduler, so the usage query and the preference reads
    // run off the main thread.
    return Flowable.interval(500L, TimeUnit.MILLISECONDS).map(tick -> {
      Log.i("123", "map locker");

      UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
      long time = System.currentTimeMillis();
      // We get usage events for the last 1.5 seconds
      UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 1500L, time);
      // One Event instance is reused, and getNextEvent overwrites it in place, so its fields are
      // read before the next call.
      UsageEvents.Event event = new UsageEvents.Event();
      while (usageEvents.hasNextEvent()) {
        usageEvents.getNextEvent(event);

        // Returns the first match in the window, not the latest. For example, if a locked app
        // moved to the foreground and then to the background within the window, the foreground
        // event is the one emitted.
        if ((event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
            | event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) & lockStore.isLocked(event.getPackageName())) {
          Log.i("123", event.getPackageName() + "!");
          return new EventWrapper(event.getPackageName(), event.getEventType());
        }
      }
      // "null" marks a tick without a locked app event; it is filtered out below
      return new EventWrapper("null", UsageEvents.Event.NONE);
    }).filter(item -> !item.getPkg().equals("null")).distinctUntilChanged();
  }

  /**
   * Finds LockService among running services by its class name. Since API 26 getRunningServices
   * reports only the caller's own services, which still covers LockService.
   */
  public static boolean isServiceRunning(Context mContext) {
    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (LockService.class.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Starts LockService without extras. Any Throwable is reported through the metrics library and
   * swallowed, so callers never see a failure.
   */
  public static void startLockService(Context context) {
    try {
      Intent intent = new Intent(context, LockService.class);
      ContextCompat.startForegroundService(context, intent);
    } catch (Throwable th) {
      YandexMetrica.reportUnhandledException(th);
    }
  }

  /**
   * Each command sender starts LockService with a "type" extra naming the command plus its
   * payload. Unlike startLockService, these senders do not catch failures.
   */
  public static void sendNewPackage(Context context, String pkg) {
    Intent intent = new Intent(context, LockService.class);
    intent.putExtra("type", "new");
    intent.putExtra("pkg", pkg);
    ContextCompat.startForegroundService(context, intent);
  }

  public static void sendTimeout(Context context, int defaultTimeout) {
    Intent intent = new Intent(context, LockService.class);
    intent.putExtra("type", "timeout");
    // The timeout is sent in milliseconds, so 5 minutes becomes 300000.
    intent.putExtra("defaultTimeout", TimeUtils.minutesToMillis(defaultTimeout));
    ContextCompat.startForegroundService(context, intent);
  }

  public static void sendDeletePackage(Context context, String pkg) {
    Intent intent = new Intent(context, LockService.class);
    intent.putExtra("type", "delete");
    intent.putExtra("pkg", pkg);
    ContextCompat.startForegroundService(context, intent);
  }

  public static void sendUpdateMode(Context context) {
    Intent intent = new Intent(context, LockService.class);
    intent.putExtra("type", "update_mode");
    ContextCompat.startForegroundService(context, intent);
  }

  /**
   * Builds the icon and label through PackageManager. Returns null, not an empty AppInfo, when the
   * package is not installed, so callers must check for null.
   */
  public static AppInfo loadAppInfo(Context context, String pkgName) {

    AppInfo appInfo = new AppInfo();

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, 0);

      final PackageManager pm = context.getPackageManager();

      appInfo.setIcon(pm.getApplicationIcon(ai));
      appInfo.setLabel(pm.getApplicationLabel(ai).toString());
      return appInfo;
    } catch (final PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * Lists every installed non-system app as a JunkInfo whose checked flag mirrors its lock state.
   * An exception stops the scan but keeps the entries gathered so far.
   */
  public static List<JunkInfo> listJunkApps(Context context) {
    final LockStore lockStore = new LockStore(context);
    List<JunkInfo> junkInfos = new ArrayList<>();
    PackageManager pm = context.getPackageManager();
    try {
      List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
      for (ApplicationInfo applicationInfo : packages) {
        if (!CleanerUtils.isSystemApp(applicationInfo)) {
          addJunkInfo(junkInfos, applicationInfo, pm, lockStore);
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return junkInfos;
  }

  /**
   * Adds a row unless the trimmed label equals the fixed name below. The row takes the untrimmed
   * label, the package name and size 0, and its path is the app's data directory.
   */
  public static void addJunkInfo(List<JunkInfo> junkInfos, ApplicationInfo applicationInfo, PackageManager pm,
      LockStore lockStore) {

    final CharSequence label = pm.getApplicationLabel(applicationInfo);
    String pureLabel = label != null ? label.toString().trim() : null;
    if (!pureLabel.equals("Speed Cleaner")) {
      JunkInfo junkInfo = new JunkInfo(pureLabel == null ? applicationInfo.name : label.toString(),
          applicationInfo.packageName, 0);
      junkInfo.setChecked(lockStore.isLocked(applicationInfo.packageName));
      junkInfo.setPath(applicationInfo.dataDir);
      junkInfos.add(junkInfo);
    }
  }

  /**
   * Maps a timeout in minutes to its label in locker_time_array. The values 1, 3, 5 and 10 use
   * indices 1 to 4, and any other value uses index 0 but keeps its minutes; for example, 7 gets
   * label 0 with minutes 7. The array needs at least five entries.
   */
  public static TimeoutItemsAdapter.TimeoutItem timeoutItem(Context context, int minutes) {
    String[] minutesArray = context.getResources().getStringArray(R.array.locker_time_array);
    switch (minutes) {
      case 1:
        return new TimeoutItemsAdapter.TimeoutItem(minutesArray[1], minutes);
      case 3:
        return new TimeoutItemsAdapter.TimeoutItem(minutesArray[2], minutes);
      case 5:
        return new TimeoutItemsAdapter.TimeoutItem(minutesArray[3], minutes);
      case 10:
        return new TimeoutItemsAdapter.TimeoutItem(minutesArray[4], minutes);
      default:
        return new TimeoutItemsAdapter.TimeoutItem(minutesArray[0], minutes);
    }
  }

  /**
   * Substring heuristic on the package name: any fragment anywhere counts, so a name containing
   * "photos" matches through "photo". The non-short-circuit | runs every check, but the result is
   * the same as with ||.
   */
  public static boolean isSensitiveApp(String pkg) {
    return pkg.contains("message") | pkg.contains("messenger") | pkg.contains("gallery") | pkg.contains("mail")
        | pkg.contains("settings_notifications") | pkg.contains("instagram") | pkg.contains("facebook") | pkg.contains("vk")
        | pkg.contains("call") | pkg.contains("photo") | pkg.contains("whatsapp") | pkg.contains("viber");
  }

  /**
   * Wraps the locker preferences. Package names serve directly as boolean keys, next to the fixed
   * keys TIMEOUT, MODE, count and SEC and the per-package "<pkg>_TIMEOUT" longs. Writes use apply,
   * which updates the in-memory values at once and saves to disk in the background.
   */
  public static class LockStore {

    /**
     * In-memory timeout, added to the current time in milliseconds by setLockTimeout. It is
     * separate from the persisted TIMEOUT and starts at 0.
     */
    public int timeout = 0;
    public SharedPreferences prefs;

    /**
     * Wipes all lock state (flags, count, secret, mode and deadlines) only when AppPrefs.isVip()
     * is false.
     */
    public static void clearPrefs(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("LOCK_APPS", Context.MODE_PRIVATE);
      if (!AppPrefs.isVip()) {
        prefs.edit().clear().apply();
      }
    }

    public LockStore(Context context) {
      this.prefs = context.getSharedPreferences("LOCK_APPS", Context.MODE_PRIVATE);
    }

    public LockStore(SharedPreferences prefs) {
      this.prefs = prefs;
    }

    public void setTimeout(int timeout) {
      this.timeout = timeout;
    }

    public int getTimeout() {
      return this.timeout;
    }

    /**
     * Persisted timeout, independent of the in-memory field; it reads 0 when never set.
     */
    public void setPrefTimeout(int timeout) {
      prefs.edit().putInt("TIMEOUT", timeout).apply();
    }

    public int getPrefTimeout() {
      return prefs.getInt("TIMEOUT", 0);
    }

    public void setMode(LockService.Mode mode) {
      Log.i("123", "put " + mode.name());
      prefs.edit().putString("MODE", mode.name()).apply();
    }

    public void resetMode() {
      prefs.edit().putString("MODE", LockService.Mode.DEFAULT.name()).apply();
    }

    /**
     * Mode is stored by enum name. This method returns the raw string, with DEFAULT's name when
     * the key is absent, so callers parse it themselves.
     */
    public String getMode() {
      return prefs.getString("MODE", LockService.Mode.DEFAULT.name());
    }

    /**
     * Sets the flag and increments count in two separate edits. Locking a package that is already
     * locked still increments count, so two calls for one package give 2.
     */
    public void addLock(String packageName) {
      prefs.edit().putBoolean(packageName, true).apply();
      prefs.edit().putInt("count", prefs.getInt("count", 0) + 1).apply();
    }

    public boolean isLocked(String packageName) {
      return prefs.getBoolean(packageName, false);
    }

    public int getLockCount() {
      return prefs.getInt("count", 0);
    }

    /**
     * Stores false rather than removing the key. A missing count defaults to 1, so the decrement
     * gives 0. The count never drops below 0: when it is already 0, the result -1 is not written.
     */
    public void removeLock(String packageName) {
      prefs.edit().putBoolean(packageName, false).apply();
      int count = prefs.getInt("count", 1) - 1;
      if (count >= 0) {
        prefs.edit().putInt("count", count).apply();
      }
    }

    /**
     * Returns null until registration stores a pattern, and no entered pattern equals null, so
     * nothing unlocks before then.
     */
    public String getSecret() {
      return prefs.getString("SEC", null);
    }

    public void setSecret(String secret) {
      prefs.edit().putString("SEC", secret).apply();
    }

    /**
     * Deadline is now plus the in-memory timeout, so a timeout of 60000 stores now + 60000. With
     * timeout 0 the deadline is now, which TimeUtils.isPast already treats as passed.
     */
    public void setLockTimeout(String pkg) {
      prefs.edit().putLong(pkg + "_TIMEOUT", System.currentTimeMillis() + timeout).apply();
    }

    /**
     * Returns 0 when the package was never unlocked, a value that is always in the past.
     */
    public long getLockTimeout(String pkg) {
      return prefs.getLong(pkg + "_TIMEOUT", 0);
    }
  }
}
