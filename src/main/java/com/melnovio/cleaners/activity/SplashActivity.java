/*
 * Runs the launch screen. It polls AppLovinInit.getConsentState for up to about 20 seconds and
 * applies the stored GDPR choice to AppLovin; when GDPR applies and nothing was answered yet, it
 * opens the consent screen first. It then resolves the install referrer click ID and starts a
 * one-second timer that drives a sequence of loading texts ending in the main screen. Loading
 * states flow as integers through _stateLoading; each value is re-delivered on the main thread
 * after 50 ms and handled by changeState. The static init flag, set by backgroundInit, is shared
 * with other screens, which call isInit to send the user back here when this path has not run in
 * the current process. Static helpers also schedule a one-shot alarm and parse referrer URLs into
 * a click ID.
 */
package com.melnovio.cleaners.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.applinks.AppLinkData;
import com.melnovio.cleaners.AlarmBroadcastReceiver;
import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.main.MainActivity;
import com.melnovio.cleaners.models.DelayedMutableLiveData;
import com.yandex.metrica.YandexMetrica;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.Analytics;
import app.cleaner.util.ReferrerStore;
import app.ads.max.AppLovinInit;
import app.ads.max.BannerAds;
import app.cleaner.util.common.Task;
import e.m.a.m0.b.lock.LockUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends SpeedAbstractActivity {

    /**
     * Process-wide flag set once by backgroundInit; isInit reads it so other screens can tell
     * whether this launch path has run in the current process.
     */
    public static boolean init = false;
    public static boolean showAd = false;
    /**
     * Cached tracker set in onCreate; getUtils returns it, or a fresh uncached one while it is
     * still null.
     */
    public static LaunchTracker utils = null;

    public TextView txtLoadingState;

    /**
     * Set only when the splash timer has fired; changeState opens the main screen for states above
     * 5 only once this is true.
     */
    public boolean loadingSuccess = false;
    /**
     * Last loading state handled; the timer increments it and start posts the remaining states
     * from it up to 6. It is written from the io thread in startNewTimer and from the main thread
     * in changeState.
     */
    public int currentLoadingState = 1;
    public CompositeDisposable disposableBagLoadingState = new CompositeDisposable();
    public Disposable disposableStateTimer = Disposables.empty();
    public Disposable disposable = Disposables.empty();
    public Disposable disposableAds = Disposables.empty();
    public Disposable disposableAdType = Disposables.empty();

    /**
     * Starts at state 1; every value posted here is routed through getTimerForChangeState into
     * changeState by the observer set up in onCreate.
     */
    public DelayedMutableLiveData<Integer> _stateLoading = new DelayedMutableLiveData<Integer>(1);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cache the tracker before any static helper asks for it, so getUtils reuses this
        // instance.
        utils = getUtils(this);

        LockUtils.startLockService(getApplicationContext());

        setContentView(R.layout.activity_splash);

        txtLoadingState = findViewById(R.id.txt_loading_state);

        // The deferred app link is requested only until the first callback marks the pref, whether
        // or not a link came back.
        if (AppPrefs.getString(AppPrefs.Key.FB_DEEP_LINK) == null) {
            AppLinkData.fetchDeferredAppLinkData(this, link -> {
                AppPrefs.setString(AppPrefs.Key.FB_DEEP_LINK, "true");
            });
        }

        // Each state change is delayed 50 ms and applied on the main thread; the subscriptions go
        // into a bag that onDestroy disposes, so no pending state reaches a destroyed screen.
        _stateLoading.observe(this, state -> {
            disposableBagLoadingState.add(getTimerForChangeState(state).subscribe(s -> {
                changeState(s);
            }));
        });
        // Nothing else starts until a consent state arrives or the wait times out; every path
        // through this subscriber ends in setGdrpFromCache, either directly or through
        // onActivityResult after the consent screen returns.
        disposableAds = startAdsTimer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consentState -> {
                    // Consent has to be asked where GDPR applies
                    if (consentState != null && consentState.second != null && consentState.second.equals("APPLIES")) {
                        // Only an unanswered state opens the consent screen; its request code
                        // must match the check in onActivityResult.
                        AppPrefs.GdprState gdprState = AppPrefs.getGdprState();
                        if (gdprState == AppPrefs.GdprState.NONE) {
                            Intent intent = new Intent(this, GdrpActivity.class);

                            startActivityForResult(intent, GdrpActivity.REQUEST_CODE);
                        } else {
                            // An earlier answer is reapplied without asking again.
                            setGdrpFromCache(this);
                        }
                    } else {
                        // GDPR does not apply, or no state arrived before the timeout: the stored
                        // choice is applied as it stands.
                        setGdrpFromCache(this);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposes the live data's own pending posts as well as every subscription this screen
        // owns.
        _stateLoading.getDisposableBag().dispose();
        disposableBagLoadingState.dispose();
        disposableStateTimer.dispose();
        disposable.dispose();
        disposableAds.dispose();
        disposableAdType.dispose();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code continues the launch; the consent answer is read back from AppPrefs, not
        // from the result intent.
        if (requestCode == GdrpActivity.REQUEST_CODE) {
            setGdrpFromCache(this);
        }
    }


    /**
     * Only an explicit DISAGREE withholds consent; NONE or any other state is applied as consent
     * granted. Afterwards init resolves the referrer and then calls start.
     */
    public void setGdrpFromCache(Context context) {
        if (AppPrefs.getGdprState() == AppPrefs.GdprState.DISAGREE) {
            AppLovinPrivacySettings.setHasUserConsent(false, context);
            AppLovinPrivacySettings.setDoNotSell(true, context);
        } else {
            AppLovinPrivacySettings.setHasUserConsent(true, context);
            AppLovinPrivacySettings.setDoNotSell(false, context);
        }
        init(this, this::start);
    }

    public void start() {
        Analytics.logEvent("SHOW_SPLASH");
        // Schedules the alarm one hour from now, for non-VIP users only.
        startAlarmBroadcastReceiver(this, AlarmManager.INTERVAL_HOUR);

        backgroundInit(this);

        // startNewTimer emits once, after about one second; the subscriber then marks loading done
        // and posts each remaining state up to 6, passing 200 per post for regular users and 25
        // for VIP. For example, with currentLoadingState at 2 it posts 2, 3, 4, 5 and 6, and state
        // 6 opens the main screen.
        disposable = startNewTimer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timerEvent -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("time", TimerEvent.getTime(timerEvent));
                    params.put("status", TimerEvent.getStatus(timerEvent));
                    params.put("result", TimerEvent.getResult(timerEvent));
                    Analytics.logEvent("SHOW_SPLASH_END", params);
                    loadingSuccess = true;
                    if (!AppPrefs.isVip()) {
                        // The loop stops at 6 because changeState treats any state above 5 as the
                        // point to leave.
                        for (int i = currentLoadingState; i < 7; i++) {
                            _stateLoading.postValue(i, 200);
                        }
                    } else {
                        //if Vip
                        for (int i = currentLoadingState; i < 7; i++) {
                            _stateLoading.postValue(i, 25);
                        }
                    }
                });
    }


    private Single<Integer> getTimerForChangeState(int state) {
        // Delays one state value by 50 ms on the io scheduler and hands it to the main thread,
        // where changeState touches views.
        return Single.timer(50L, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(t -> state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // States 1 to 5 show a loading text; any later state opens the main screen once loading has succeeded
    private void changeState(int state) {
        switch (state) {
            case 1:
                txtLoadingState.setText(getString(R.string.splash_loading_1));
                break;
            case 2:
                txtLoadingState.setText(getString(R.string.splash_loading_2));
                break;
            case 3:
                txtLoadingState.setText(getString(R.string.splash_loading_3));
                break;
            case 4:
                txtLoadingState.setText(getString(R.string.splash_loading_4));
                break;
            case 5:
                txtLoadingState.setText(getString(R.string.splash_loading_5));
                break;
            default:
                // A state above 5 that arrives before loadingSuccess is ignored here, but it still
                // becomes currentLoadingState below.
                if (loadingSuccess) {
                    startActivityMain();
                }
        }
        // Recorded after handling, so start and the timer continue from the last state applied.
        currentLoadingState = state;
    }

    private void startActivityMain() {
        BannerAds.attachToLayout(this, null);
        Intent mainIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the splash and anything under it, so back from the main
        // screen does not return here.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    private Observable<Pair<Long, String>> startAdsTimer() {
        // Polls the consent state once per second. A tick passes when a state is available or when
        // its index reaches 20, and take(1) keeps only the first that passes. Because ticks start
        // at 0 after one second, the wait ends after at most about 21 seconds, and a timeout pair
        // carries a null second.
        return Observable.interval(1L, TimeUnit.SECONDS, Schedulers.io())
                .map(i -> {
                    return new Pair<>(i, AppLovinInit.getConsentState());
                })
                .filter(timerEvent -> {
                    if (timerEvent.second != null) {
                        return true;
                    }
                    if (timerEvent.first >= 20) {
                        return true;
                    }
                    return false;
                })
                .take(1L);
    }

    private Observable<TimerEvent> startNewTimer() {
        // The first tick (index 0, after one second) satisfies tick % 10 == 0, so it advances the
        // loading state by one, e.g. from 1 to 2. take(1) then ends the stream with a TimerEvent
        // of time 0, result true and an empty status.
        return Observable.interval(1L, TimeUnit.SECONDS, Schedulers.io())
                .doOnNext(tick -> {
                    if (tick % 10 == 0) {
                        currentLoadingState++;
                        _stateLoading.postValue(currentLoadingState);

                    }
                })
                .map(i -> new TimerEvent(i, true, ""))
                .take(1L);
    }

    /**
     * Carries the splash timer outcome into the SHOW_SPLASH_END analytics parameters.
     */
    public class TimerEvent {
        public long time;
        public boolean result;
        public String status;

        public TimerEvent(long time, boolean result, String status) {
            this.time = time;
            this.result = result;
            this.status = status;
        }

        public static long getTime(TimerEvent timerEvent) {
            return timerEvent.time;
        }

        public static String getStatus(TimerEvent timerEvent) {
            return timerEvent.status;
        }

        public static boolean getResult(TimerEvent timerEvent) {
            return timerEvent.result;
        }

    }


    public static void backgroundInit(Activity activity) {

        // The banner is loaded once per process; the launch time is saved on every call.
        if (!init) {
            BannerAds.loadBanner(activity);
            init = true;
        }

        getUtils(activity).saveLaunchTime(System.currentTimeMillis());

    }

    public static LaunchTracker getUtils(Context context) {
        // Falls back to a new tracker without storing it, so each call made before onCreate
        // creates its own; all of them read the same preferences file.
        return utils != null ? utils : new LaunchTracker(context);
    }

    public static void startAlarmBroadcastReceiver(Context context, long time) {
        // VIP users get no alarm. The broadcast PendingIntent uses request code 0, so cancel
        // removes any earlier alarm for it before the new one is set.
        if (!AppPrefs.isVip()) {

            Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pIntent);
            // On Android M and later the same PendingIntent is set again as an exact alarm allowed
            // while idle; AlarmManager replaces an earlier alarm for a matching PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + time, pIntent);
            }
        }
    }

    public static boolean isInit(Activity activity) {
        // When the launch path has not run, the caller is finished and the splash is started;
        // callers must stop their own setup when this returns false.
        if (!init) {
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
        return init;
    }

    public static boolean isInit() {
        return init;
    }

    // Uses the stored referrer, or reads it from the install referrer service first, then runs the task
    public static void init(Activity activity, Task task) {
        // A stored click ID skips the service call: the referrer is sent and the task runs
        // synchronously.
        ReferrerStore.ReferrerData referrer = ReferrerStore.load(activity);
        if (referrer.getClickId() != null) {
            Analytics.sendReferrer(referrer);
            task.run();
        } else {
            // The click ID and referrer URL are written to this preferences file; commit blocks
            // until each write is done.
            SharedPreferences prefs = activity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);

            InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
            // responseCode is not checked; a failure to read the referrer surfaces as an exception
            // and takes the catch path.
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    try {
                        String referrerUrl = client.getInstallReferrer().getInstallReferrer();
                        client.endConnection();
                        referrer.setClickId(getClickId(referrerUrl, activity.getContentResolver()));
                        referrer.setReferrerUrl(referrerUrl);

                        prefs.edit()
                                .putString("CLICK_ID", referrer.getClickId())
                                .commit();
                        prefs.edit()
                                .putString("REF_URL", referrerUrl)
                                .commit();
                        // The click ID is stored first, then applied to AppLovin and sent to
                        // analytics, and only then does the task run.
                        AppLovinInit.applyClickId(activity);

                        Analytics.sendReferrer(referrer);
                        task.run();
                    } catch (Exception e) {
                        client.endConnection();
                        // With no URL, getClickId falls back to the Android ID; REF_URL is not
                        // written on this path.
                        referrer.setClickId(getClickId(null, activity.getContentResolver()));

                        prefs.edit()
                                .putString("CLICK_ID", referrer.getClickId())
                                .commit();
                        AppLovinInit.applyClickId(activity);

                        Analytics.sendReferrer(referrer);
                        task.run();
                        YandexMetrica.reportUnhandledException(e);
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Picks the first available of: the click_id query value, the fbclid value prefixed with
     * "fb:", or the device Android ID. For example "a?fbclid=Z9" gives "fb:Z9", and a null URL
     * gives the Android ID.
     */
    public static String getClickId(
            String referrerUrl, ContentResolver contentResolver) {

        String clickId = parseUrl(referrerUrl).get("click_id");
        if (clickId == null) {
            //facebook
            String fbclid = parseUrl(referrerUrl).get("fbclid");
            if (fbclid == null) {
                //android Id
                clickId = MyApplication.getAndroidId(contentResolver);
            } else {
                clickId = "fb:" + fbclid;
            }
        }
        return clickId;
    }

    public static Map<String, String> parseUrl(String url) {
        Map<String, String> result = new HashMap<>();
        if (url != null) {
            // replaceAll removes every stretch ending in '?', keeping only what follows the last
            // '?'; a URL without '?' is parsed whole, and a null URL yields an empty map. For
            // example "p?click_id=42&x" gives {click_id=42, x=""}. Only the text between the first
            // and second '=' is kept as the value, values are not URL-decoded, and a repeated name
            // keeps its last value.
            String[] params = url.replaceAll(".*?\\?", "").split("&");
            for (String param : params) {
                String[] splittedArray = param.split("=");
                String name = splittedArray[0];
                // Pieces with an empty name, such as "=v" or the empty piece between "&&", are
                // skipped.
                if (name != null && !name.isEmpty()) {
                    String value = (splittedArray.length > 1) ? splittedArray[1] : "";
                    result.put(name, value);
                }
            }
        }
        return result;
    }


    /**
     * Keeps the last launch time in a private preferences file named after SplashActivity.
     */
    public static class LaunchTracker {
        public final SharedPreferences prefs;

        public LaunchTracker(Context context) {
            prefs = context.getSharedPreferences(SplashActivity.class.getName(), Activity.MODE_PRIVATE);
        }

        public void saveLaunchTime(long value) {
            // apply writes asynchronously.
            prefs.edit().putLong("last_launch", value).apply();
        }

        public boolean isLaunchExpired() {
            long lastLaunch = prefs.getLong("last_launch", 0);
            // Expired once more than 30 minutes have passed since the last saved launch; with
            // nothing saved the stored value is 0, so it always counts as expired.
            return lastLaunch + AlarmManager.INTERVAL_HALF_HOUR < System.currentTimeMillis();
        }

        public void relaunchSplash(Activity activity) {
            // CLEAR_TOP removes any activities above an existing splash in the task; the calling
            // screen is finished.
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
