/*
 * Runs as a sticky foreground service that watches which app comes to the foreground and shows a
 * lock overlay over locked apps, while keeping a custom toolkit notification posted. onCreate
 * loads the lock store and mode, posts the notification, and then, on Lollipop and above, sets up
 * the overlay, the charge receivers, a periodic checker job, the screen receiver, the
 * foreground-app stream and, when enabled, the notification listener. Later start intents arrive
 * through handleCommand to change the timeout, the mode or the stream. The shared subscription is
 * live only while at least one app is locked and the screen is on, and releaseResources undoes all
 * of it when the service is destroyed.
 */
package com.melnovio.cleaners.services.locker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.melnovio.cleaners.AlarmBroadcastReceiver;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.main.MainActivity;
import com.melnovio.cleaners.activity.push.CleanPushActivity;
import com.melnovio.cleaners.receiver.BaseReceiver;
import com.melnovio.cleaners.services.locker.worker.ServiceWorker;
import com.melnovio.cleaners.services.notifications.NotificationService;
import com.yandex.metrica.YandexMetrica;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.Analytics;
import e.m.a.m0.b.appinfo.EventWrapper;
import e.m.a.m0.b.lock.LockUtils;
import e.m.a.m0.b.lock.TimeUtils;
import e.m.a.m0.b.ui.LockOverlay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LockService extends Service {

    public RemoteViews remoteViews;
    /**
     * Starts out already disposed, so the isDisposed() checks treat "never started" the same as
     * "stopped" and subscribeLockState can start the first stream.
     */
    public Disposable subscription = Disposables.disposed();
    public LockOverlay lockHelper;
    public LockUtils.LockStore lockStore;
    public SharedPreferences preferences;
    /**
     * Overwritten from the lock store's saved mode name with valueOf, so a stored name that is not
     * one of these constants would throw.
     */
    public Mode mode = Mode.DEFAULT;
    public enum Mode {
        DEFAULT,WITH_NOTIFICATION_KILLER
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before showNotification, because updateNotificationViews reads mode, and
        // releaseResources relies on the preferences field set here.
        initLockState();
        showNotification();
        AppPrefs.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //这个是锁
            this.lockHelper = new LockOverlay(this.getApplicationContext());
            ChargeHelper.INSTANCE.registerReceivers(this);
            this.scheduleServiceChecker();
            this.registerScreenReceiver();
            this.subscribeLockState();
            this.startNotificationKiller();
        }
    }

    public final void subscribeLockState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Subscribes only when at least one app is locked and no stream is running, so
            // repeated calls from screen-on or "new" commands never stack a second stream.
            if (this.lockStore.getLockCount() > 0 & this.subscription.isDisposed()) {
                // Events are produced on the io scheduler and delivered on the main thread, where
                // handleAppEvent touches the overlay. The empty error handler ends the stream
                // quietly and leaves it disposed, so the next screen-on or "new" command can
                // restart it.
                this.subscription = LockUtils.observeLockedApp(this, this.lockStore)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleAppEvent, (throwable) -> {});
            }
        }
    }

    @Override
    public void onDestroy() {
        this.releaseResources();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
          // Intents may be null when the system recreates a sticky service, so those are skipped,
          // and a copy of the intent is handled.
          this.handleCommand(new Intent(intent));
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public final void startNotificationKiller() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Both the saved mode and granted listener access are required; without them the listener
        // service is not started and the clear receiver stays unregistered.
        if (this.mode.equals(Mode.WITH_NOTIFICATION_KILLER) & NotificationService.isListenerEnabled(this)) {
            this.startService(new Intent(this.getApplicationContext(), NotificationService.class));
            this.registerClearReceiver();
        }
    }

    public final void scheduleServiceChecker() {
        // KEEP leaves an already enqueued checker untouched, so calling this on every onCreate
        // does not restart its 25-minute period.
        WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork("SERVICE_CHECKER_WORKER", ExistingPeriodicWorkPolicy.KEEP,
                        new PeriodicWorkRequest.Builder(ServiceWorker.class, 25, TimeUnit.MINUTES).build()
                );
    }

    public final void registerClearReceiver() {
        IntentFilter clearFilter = new IntentFilter();
        // This is the same action that the notification's clear_apps button broadcasts in
        // updateNotificationViews.
        clearFilter.addAction("lockservice.clear");
        this.clearReceiver.register(this.getApplicationContext(), clearFilter);
    }

    public final void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        this.screenReceiver.register(this.getApplicationContext(), screenFilter);
    }
    public BaseReceiver screenReceiver = new BaseReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null) {
                String action = intent.getAction();
                // Stays -1 when neither screen action matches.
                byte screenEvent = -1;
                // The switch narrows on the hash, and equals then confirms the action, so another
                // action with the same hash still leaves screenEvent at -1.
                switch(action.hashCode()) {
                    case -2128145023:
                        if (action.equals("android.intent.action.SCREEN_OFF")) {
                            screenEvent = 0;
                        }
                        break;
                    case -1454123155:
                        if (action.equals("android.intent.action.SCREEN_ON")) {
                            screenEvent = 1;
                        }
                }

                // Screen off disposes the stream so nothing is watched while the display is dark.
                // Screen on restarts it through subscribeLockState, which still requires a locked
                // app.
                switch(screenEvent) {
                    case 0:
                        if (!LockService.this.subscription.isDisposed()) {
                            LockService.this.subscription.dispose();
                        }
                        break;
                    case 1:
                        if (LockService.this.subscription.isDisposed()) {
                            LockService.this.subscribeLockState();
                        }
                }

            }
        }
    };
    public BaseReceiver clearReceiver = new BaseReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // If listener access is still granted, the request is forwarded to
                // NotificationService's cancelReceiver through listenerAction. If access was
                // revoked, the mode is reset and the notification is rebuilt from the reset mode.
                if (NotificationService.isListenerEnabled(context)) {
                    Analytics.logEvent("CLEAR_NOTIFICATIONS");
                    LockService.this.sendBroadcast(new Intent(NotificationService.listenerAction));
                } else {
                    LockService.this.lockStore.resetMode();
                    LockService.this.mode = LockService.Mode.valueOf(LockService.this.lockStore.getMode());
                    LockService.this.showNotification();
                }
            }
        }
    };
    /**
     * Rebuilds the whole notification on every call and re-posts it with the same startForeground
     * id, so calls from onCreate, clearReceiver and "update_mode" replace the posted notification
     * instead of adding another.
     */
    public final void showNotification() {
        createNotificationChannel();
        Log.i("123", "startService!");
        this.remoteViews = new RemoteViews(this.getPackageName(), R.layout.lock_bg);
        // The three intents open the same activity and differ only in the "type" extra.
        Intent intent1 = new Intent(this, CleanPushActivity.class);
        intent1.putExtra("type", AlarmBroadcastReceiver.AlarmMessage.SPEED_LOW.name());
        intent1.putExtra("from","toolkit");
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent2 = new Intent(this,CleanPushActivity.class);
        intent2.putExtra("type", AlarmBroadcastReceiver.AlarmMessage.CPU.name());
        intent2.putExtra("from","toolkit");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent3 = new Intent(this,CleanPushActivity.class);
        intent3.putExtra("type", AlarmBroadcastReceiver.AlarmMessage.FREE_SPACE.name());
        intent3.putExtra("from","toolkit");
        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request codes 1, 2 and 3 keep the three PendingIntents distinct. Extras are not part of
        // a PendingIntent's identity, so one shared code with FLAG_UPDATE_CURRENT would make all
        // buttons carry the last extras.
        this.remoteViews.setOnClickPendingIntent(R.id.boost,PendingIntent.getActivity(this.getApplicationContext(), 1,intent1, PendingIntent.FLAG_UPDATE_CURRENT));
        this.remoteViews.setOnClickPendingIntent(R.id.cool_down,PendingIntent.getActivity(this.getApplicationContext(), 2,intent2, PendingIntent.FLAG_UPDATE_CURRENT));
        this.remoteViews.setOnClickPendingIntent(R.id.clear_junk,PendingIntent.getActivity(this.getApplicationContext(), 3,intent3, PendingIntent.FLAG_UPDATE_CURRENT));
        // Runs after the common buttons are wired, to set the part of the layout that depends on
        // the mode.
        this.updateNotificationViews();
        // The channel id must match the one created in createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "LOCK_APPS").setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCustomContentView(this.remoteViews).setPriority(NotificationCompat.PRIORITY_LOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_cleaner);
            builder.setColor(Color.GRAY);
        } else {
            builder.setSmallIcon(R.drawable.ic_cleaner);
        }

        builder.setGroup("Locker Group");
        builder.setGroupSummary(true);
        // Promotes the service to the foreground with this notification; later calls only update
        // it.
        startForeground(99, builder.build());
    }

    public final void updateNotificationViews() {
        Log.i("123", "this.mode update with " + mode.name());
        // remoteViews is null until showNotification first inflates it.
        if (this.remoteViews != null) {
            // DEFAULT shows the container, which opens MainActivity. Killer mode swaps in
            // clear_apps, which broadcasts "lockservice.clear" to clearReceiver. For killer mode
            // below Lollipop, neither branch runs and the layout stays as inflated.
            if (this.mode.equals(LockService.Mode.DEFAULT)) {
                this.remoteViews.setViewVisibility(R.id.clear_apps, View.GONE);
                this.remoteViews.setViewVisibility(R.id.container, View.VISIBLE);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fromToolkit", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 5 keeps this intent apart from the button intents 1 to 3.
                this.remoteViews.setOnClickPendingIntent(R.id.container, PendingIntent.getActivity(this,5, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (this.mode.equals(LockService.Mode.WITH_NOTIFICATION_KILLER) & Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                this.remoteViews.setViewVisibility(R.id.container, View.GONE);
                this.remoteViews.setViewVisibility(R.id.clear_apps, View.VISIBLE);
                this.remoteViews.setOnClickPendingIntent(R.id.clear_apps, PendingIntent.getBroadcast(this.getApplicationContext(), 0, new Intent("lockservice.clear"), 0));
            }

        }
    }
    public final void createNotificationChannel() {
        // Channels exist only on Android 8 and later. Creating a channel with an existing id is
        // allowed, so this can run on every showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("LOCK_APPS", "Speed Cleaner app lock", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Lock app password");
            this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

    }
    public final void handleAppEvent(EventWrapper appEvent) {
        // Events from any package whose name contains the app's own package name are ignored, so
        // the overlay never locks this app.
        if (!appEvent.getPkg().contains("com.melnovio.cleaners")) {
            boolean opened = appEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND;

            // Shows the overlay only when the app moved to the foreground and its lock timeout
            // lies in the past; an app whose timeout is still in the future opens freely. A move
            // to the background hides the overlay regardless of the timeout.
            if (TimeUtils.isPast(this.lockStore.getLockTimeout(appEvent.getPkg())) & opened) {
                this.lockHelper.show(this.lockStore, appEvent.getPkg());
            } else if (appEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                this.lockHelper.hide();
            }
        }

    }
    public final void releaseResources() {
        if (!this.subscription.isDisposed()) {
            this.subscription.dispose();
        }

        if (this.lockHelper != null) {
            this.lockHelper.hide();
        }

        if (this.preferences != null) {
            // Clears the flag that initLockState set to true.
            this.preferences.edit().putBoolean("ACTIVE_SERVICE", false).apply();
        }

        this.clearReceiver.unregister(this.getApplicationContext());
        this.screenReceiver.unregister(this.getApplicationContext());

        ChargeHelper.INSTANCE.unregisterReceivers(this);
        // Failures while leaving the foreground are reported to metrics instead of being thrown
        // out of onDestroy.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
        } catch (Throwable e) {
            YandexMetrica.reportUnhandledException(e);
        }

    }
    public final void initLockState() {
        this.preferences = this.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        this.lockStore = new LockUtils.LockStore(this);
        // The stored preference timeout is converted with minutesToMillis before it is applied.
        this.lockStore.setTimeout(TimeUtils.minutesToMillis(this.lockStore.getPrefTimeout()));
        Log.i("123", " mode from db " + this.lockStore.getMode());
        // The mode is reset wherever the notification killer cannot work, either below Lollipop or
        // without listener access, so the loaded mode never claims killer mode without access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.lockStore.resetMode();
        } else if (!NotificationService.isListenerEnabled(this)) {
            this.lockStore.resetMode();
        }

        this.mode = LockService.Mode.valueOf(this.lockStore.getMode());
        // Marks the service as active in preferences until releaseResources clears it.
        this.preferences.edit().putBoolean("ACTIVE_SERVICE", true).apply();
    }

    public final void handleCommand(Intent command) {
        // Commands are chosen by the "type" extra: "timeout", "delete", "new" or "update_mode". A
        // missing or unknown type does nothing.
        String type = command.getStringExtra("type");
        Log.i("123", "type " + type);
        if (type != null) {
            if (type.equals("timeout")) {
                // If the "defaultTimeout" extra is missing, the current timeout is kept.
                this.lockStore.setTimeout(command.getIntExtra("defaultTimeout", this.lockStore.getTimeout()));
            } else if (type.equals("delete")) {
                // A deleted lock stops the stream only if no locked app remains.
                this.disposeIfUnused();
            } else if (type.equals("new")) {
                this.subscribeLockState();
            } else if (type.equals("update_mode")) {
                // Re-reads the mode saved elsewhere, rebuilds the notification for it and starts
                // the listener if the new mode and access allow it.
                this.mode = LockService.Mode.valueOf(this.lockStore.getMode());
                this.showNotification();
                this.startNotificationKiller();
            }
        }

    }

    public final void disposeIfUnused() {
        // Mirrors the guard in subscribeLockState: the stream is stopped only when the lock count
        // has dropped to zero or below.
        if (this.lockStore.getLockCount() <= 0 && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
    }

}
