/*
 * Routes app events to AppMetrica through YandexMetrica and to Firebase Analytics through the
 * shared MyApplication.mFirebaseAnalytics instance. Every Firebase call first checks that field
 * for null. sendReferrer logs the referrer as a REFERRER event and then stores it as user
 * properties through setReferrer.
 */
package app.cleaner.util;

import android.os.Bundle;

import com.melnovio.cleaners.MyApplication;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each app event to both AppMetrica and Firebase. Firebase is skipped until MyApplication
 * has created its instance (it is not created outside the main process).
 */
public class Analytics {

    public static void logEvent(String event) {
        YandexMetrica.reportEvent(event);
        if (MyApplication.mFirebaseAnalytics != null) {
            MyApplication.mFirebaseAnalytics.logEvent(event, null);
        }
    }

    /**
     * Firebase gets every value as its string form.
     */
    public static void logEvent(String event, Map<String, Object> params) {
        YandexMetrica.reportEvent(event, params);
        if (MyApplication.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // AppMetrica gets the map as given, while the Bundle gets strings: a value of 3
                // becomes "3" and a null value becomes "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            MyApplication.mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Reports the resolved install referrer and tags later Firebase events with it.
     */
    public static void sendReferrer(ReferrerStore.ReferrerData referrer) {
        Map<String, Object> params = new HashMap<>();
        // The same two keys are later used as the click_id and referrer user properties in
        // setReferrer.
        params.put("clickId", referrer.getClickId());
        params.put("referrer", referrer.getReferrer());
        logEvent("REFERRER", params);
        setReferrer(referrer);
    }

    public static void setReferrer(ReferrerStore.ReferrerData referrer) {
        if (MyApplication.mFirebaseAnalytics != null) {
            MyApplication.mFirebaseAnalytics.setUserProperty("click_id", referrer.getClickId());
            MyApplication.mFirebaseAnalytics.setUserProperty("referrer", referrer.getReferrer());
        }
    }
}
