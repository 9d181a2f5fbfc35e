/*
 * Runs SplashActivity as a cold launch. It checks both what the splash shows and what the
 * application's start leaves behind: preferences, registered receivers, a scheduled alarm and the
 * ad SDK's privacy flags. setUp clears the splash's static init and utils fields so no state
 * carries over from an earlier test in the same JVM. tearDown resets the consent dialog state,
 * which is static and would otherwise leak into later tests. The splash moves on asynchronously,
 * so progress is observed by waiting up to 15 s for it to start MainActivity.
 */
package com.melnovio.cleaners.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.melnovio.cleaners.AlarmBroadcastReceiver;
import com.melnovio.cleaners.Host;
import com.melnovio.cleaners.MyApplication;
import com.melnovio.cleaners.PackRcv;
import com.melnovio.cleaners.R;
import com.melnovio.cleaners.ScreenLockReceiver;
import com.melnovio.cleaners.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/** Launch: the Application's start, then the splash with its consent and referrer steps. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the splash and the application write their flags to; the test
     * opens it by the same name.
     */
    private final SharedPreferences generic = app.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        SplashActivity.init = false;
        SplashActivity.utils = null;
        Host.device();
    }

    @After
    public void tearDown() {
        AppLovinSdkConfiguration.setConsentDialogState(AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN);
    }

    @Test
    public void launchStepsLoadingTextsAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Set<String> texts = new TreeSet<>();
        // The first text is captured before the watcher is attached, because it may already be set
        // during setup and a watcher only sees later changes.
        texts.add(splash.txtLoadingState.getText().toString());
        splash.txtLoadingState.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        // While this waits up to 15 s for the next start, the watcher records every loading text
        // shown.
        Intent main = Host.nextStarted(splash, 15000);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Set<String> expected = new TreeSet<>();
        for (int id : new int[] {R.string.splash_loading_1, R.string.splash_loading_2,
                R.string.splash_loading_3, R.string.splash_loading_4, R.string.splash_loading_5}) {
            expected.add(app.getString(id));
        }
        // Comparing TreeSets ignores order and repeats. This proves that each of the five texts
        // appeared and nothing else did, but not the order they came in.
        assertEquals(expected, texts);
        // the application's start: billing answered unpaid, both prompts counted this open
        assertFalse(generic.getBoolean("IS_VIP", true));
        // TRIAL_TIMER holds a millisecond timestamp, and after launch it must lie in the future.
        assertTrue(generic.getLong("TRIAL_TIMER", 0) > System.currentTimeMillis());
        // Only the receivers' classes are compared, and containsAll lets other receivers be
        // registered as well.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().map(wrapper -> wrapper.broadcastReceiver.getClass())
                .collect(Collectors.toList()).containsAll(Arrays.asList(ScreenLockReceiver.class, PackRcv.class)));
        assertEquals(1, app.getSharedPreferences("VipControllerData", 0).getInt("opened", 0));
        assertEquals(1, app.getSharedPreferences("RatePromptData", 0).getInt("opened", 0));
        // no Play Store: the referrer's error path keys the click id on the Android id
        assertEquals(MyApplication.getAndroidId(app.getContentResolver()), generic.getString("CLICK_ID", null));
        assertTrue(SplashActivity.isInit());
        // getNextScheduledAlarm returns a pending alarm, or null if there is none. That alarm's
        // PendingIntent must target AlarmBroadcastReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // With the consent dialog state left at UNKNOWN, no consent screen is shown and consent
        // ends up granted.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app));
    }

    @Test
    public void consentWhereItAppliesAsksOnceThenFollowsTheStoredChoice() {
        // Marks consent as applying to this user, so the splash must ask before opening main.
        AppLovinSdkConfiguration.setConsentDialogState(AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Polls for up to 5 s. The one-slot array lets the lambda keep the captured request,
        // because a lambda cannot assign a local variable.
        Host.waitFor(5000, () -> (asked[0] = shadowOf(splash).getNextStartedActivityForResult()) != null);
        // The same launch is also recorded as a plain started activity. That record gives the
        // Intent used to build GdrpActivity.
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(GdrpActivity.class.getName(), ask.getComponent().getClassName());
        // The request code is asserted as a literal, so changing it in the splash breaks this
        // check.
        assertEquals(1941, asked[0].requestCode);

        GdrpActivity gdrp = Robolectric.buildActivity(GdrpActivity.class, ask).setup().get();
        gdrp.findViewById(R.id.button).performClick();
        // The button must store the choice and finish. waitFor polls isFinishing for up to 1 s.
        Host.waitFor(1000, gdrp::isFinishing);
        assertEquals("DONE", generic.getString("GDRP", null));
        // The result code that gdrp set is handed back to the splash by hand, because the two
        // activities are built separately. Delivering it is what lets the splash go on to main.
        shadowOf(splash).receiveResult(ask, shadowOf(gdrp).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), Host.nextStarted(splash, 15000).getComponent().getClassName());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app));

        // a stored refusal is applied without asking again
        generic.edit().putString("GDRP", "DISAGREE").commit();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Host.nextStarted(again, 15000).getComponent().getClassName());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app));
        // A stored refusal both withdraws consent and sets do-not-sell.
        assertTrue(AppLovinPrivacySettings.isDoNotSell(app));
    }
}
