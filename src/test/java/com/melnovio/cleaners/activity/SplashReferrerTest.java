/*
 * Pins down the two static helpers that read referrer query strings. parseUrl splits a query into
 * a map, and getClickId picks the click id from that query, falling back to the device's Android
 * id.
 */
package com.melnovio.cleaners.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.melnovio.cleaners.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashReferrerTest {

    @Test
    public void parseUrlSplitsTheQueryAfterTheLastQuestionMark() {
        // Only the part after the last '?' is parsed, and pairs split on '&'. A key with no '='
        // maps to "", and a repeated key keeps its last value, so c ends as 3. A value stops at
        // its second '=', and the pair with an empty key is dropped, which leaves three entries.
        Map<String, String> params = SplashActivity.parseUrl("x?y?click_id=42&b&c=1=2&c=3&=v");
        assertEquals("42", params.get("click_id"));
        assertEquals("", params.get("b"));
        assertEquals("3", params.get("c"));
        assertEquals(3, params.size());
        assertEquals("1", SplashActivity.parseUrl("c=1=2").get("c"));
        assertTrue(SplashActivity.parseUrl(null).isEmpty());
    }

    @Test
    public void clickIdPrefersClickIdThenFbclidThenTheAndroidId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("42", SplashActivity.getClickId("click_id=42&fbclid=z", resolver));
        assertEquals("fb:xyz", SplashActivity.getClickId("a=1&fbclid=xyz", resolver));
        // A present but empty click_id still wins over the fallback, so the result is the empty
        // string.
        assertEquals("", SplashActivity.getClickId("click_id=", resolver));
        // With no query at all, the Android id is returned as is, without the fb: prefix used for
        // fbclid.
        assertEquals(MyApplication.getAndroidId(resolver), SplashActivity.getClickId(null, resolver));
    }
}
