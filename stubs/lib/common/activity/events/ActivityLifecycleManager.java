// Stand-in for the activity-events library (lib.common.activity.events.ActivityLifecycleManager):
// a small working version that hands the added callbacks to the application's own dispatch.
package lib.common.activity.events;

import android.app.Application;

/**
 * Passes each activity event of the application to the callbacks added here. A callback may
 * remove itself while it is being called.
 */
public class ActivityLifecycleManager {

    private final Application application;

    public ActivityLifecycleManager(Application application) {
        this.application = application;
    }

    public void addCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.registerActivityLifecycleCallbacks(callback);
    }

    public void removeCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.unregisterActivityLifecycleCallbacks(callback);
    }
}
