/*
 * Covers two grant flows. An instance holds an activity and a permission list for the system
 * dialog and reports whether all of them are granted. The static checks test usage access or
 * overlay drawing and, when asked, open the matching settings page, start the hint screen above it
 * and poll the grant every 100 ms on the io scheduler. The poll's disposable goes into the
 * caller's bag, and PermissionState is the one value the poll and the screen share.
 */
package app.cleaner.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.clean.CleanerActivityHintPermission;
import com.yandex.metrica.YandexMetrica;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Permission checks of the feature screens: runtime permissions requested through the system
 * dialog, and the settings-granted ones (usage access, overlay, accessibility). A settings check
 * may open the settings page with a hint on top and poll until the grant shows, then bring the
 * calling screen back to the front, as CleanerActivityStep5Additional does.
 */
public class PermissionChecks {

    /**
     * Whether the last settings page opened by a check was followed by a grant. A check sets it
     * false when it opens settings and the poll sets it true on the grant, so the screen's
     * onResume knows whether to go on to the next settings page.
     */
    public static class PermissionState {
        /**
         * Public and mutable, so a screen may also set it directly; the checks here only write it
         * through setRequested.
         */
        public boolean requested = false;

        public boolean isRequested() {
            return requested;
        }

        public void setRequested(boolean requested) {
            this.requested = requested;
        }
    }

    public enum GrantState {
        DONE, NOT_GRANTED
    }

    public Activity activity;
    public String[] permissions;

    public PermissionChecks(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Shows the system dialog for the permissions; the answer goes to the activity's
     * onRequestPermissionsResult.
     */
    public void requestPermissions() {
        // Every instance uses request code 1, so the activity's onRequestPermissionsResult cannot
        // tell two of these requests apart by code.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    public GrantState getState() {
        // Stops at the first permission not granted; an empty array yields DONE since nothing is
        // missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return GrantState.NOT_GRANTED;
            }
        }
        return GrantState.DONE;
    }

    /**
     * Usage access, under the name the CPU and speed screens call it by.
     */
    public static boolean requestPermissions(Activity activity, boolean shouldOpenSettings,
                                             CompositeDisposable disposableBag, PermissionState state) {
        // Shares its name with the instance requestPermissions() but opens settings instead of the
        // system dialog.
        return checkUsageAccess(activity, shouldOpenSettings, disposableBag, state);
    }

    /**
     * True when usage access is granted. Otherwise, with shouldOpenSettings, opens the
     * usage-access settings (for this package where supported) and polls until it is granted.
     */
    public static boolean checkUsageAccess(Activity activity, boolean shouldOpenSettings,
                                           CompositeDisposable disposableBag, PermissionState state) {
        if (CleanerUtils.hasUsageStatsPermission(activity)) {
            return true;
        }
        if (shouldOpenSettings) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // The package: data asks for this app's own entry; where no settings activity
                // accepts that form, the catch retries with the plain action.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // NO_HISTORY drops the settings page from the back stack once the user leaves it,
                // so Back from the app does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
            }
            hintAndPoll(activity, R.string.hint_usage_access, disposableBag, state, "given_USAGE_STATS_PERMISSION",
                    tick -> CleanerUtils.hasUsageStatsPermission(activity));
        }
        // False even when settings were opened: a grant made there is learned later through the
        // poll and the state, not through this return value.
        return false;
    }

    /**
     * True when the app may draw overlays (always before API 23). Otherwise, with
     * shouldOpenSettings, opens the overlay settings of this package and polls until granted.
     */
    public static boolean checkOverlayPermission(Activity activity, boolean shouldOpenSettings,
                                                 CompositeDisposable disposableBag, PermissionState state) {
        // The version test comes first so canDrawOverlays, added in API 23, is never called below
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return true;
        }
        if (shouldOpenSettings) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(intent);
            hintAndPoll(activity, R.string.hint_overlay, disposableBag, state, "given_OVERLAY_PERMISSION",
                    tick -> Settings.canDrawOverlays(activity));
        }
        return false;
    }

    /**
     * True when the given accessibility service of this app is switched on in the system settings.
     */
    public static boolean isServiceEnabled(Context context, Class<?> service) {
        // The setting is a colon-separated list of flattened component names, or null when no
        // service is enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName expected = new ComponentName(context, service);
        for (String name : enabled.split(":")) {
            // unflattenFromString gives null for an entry without a slash, and equals against null
            // is simply false.
            if (expected.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * After a settings page was opened: shows the hint above it and polls until the grant shows.
     */
    private static void hintAndPoll(Activity activity, int hint, CompositeDisposable disposableBag,
                                    PermissionState state, String event, Function<Long, Boolean> check) {
        // Cleared before polling starts so a grant from an earlier round is not read as this one.
        state.setRequested(false);
        activity.startActivity(CleanerActivityHintPermission.newIntent(activity, activity.getString(hint)));
        // Disposing the bag, for example when the screen is destroyed, stops the 100 ms interval;
        // otherwise it runs until the grant shows.
        disposableBag.add(pollUntilGranted(activity, state, event, check));
    }

    /**
     * Checks every 100 ms; on the first grant marks the state, logs the event and brings the
     * existing instance of the calling screen to the front, whose onResume checks again.
     */
    private static Disposable pollUntilGranted(Activity activity, PermissionState state, String event,
                                               Function<Long, Boolean> check) {
        // interval emits 0, 1, 2 and so on every 100 ms on the io scheduler, so check runs off the
        // main thread; filter drops false results and take(1) completes on the first true, so the
        // completion callback does the work exactly once, on the main thread.
        return Observable.interval(100L, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(check)
                .filter(granted -> granted)
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                        },
                        YandexMetrica::reportUnhandledException,
                        () -> {
                            // Set before the screen is brought back so its onResume already reads
                            // true; an error thrown by check instead ends the stream through the
                            // error handler, and none of this runs.
                            state.setRequested(true);
                            Analytics.logEvent(event);
                            // An explicit intent for the calling class; REORDER_TO_FRONT moves its
                            // existing instance up rather than creating another.
                            Intent intent = new Intent(activity, activity.getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        });
    }
}
