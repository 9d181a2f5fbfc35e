/*
 * Covers CleanerUtils' per-category junk cache, whose timestamp and list maps are static and are
 * cleared before each test, plus its size formatting and its descending comparator.
 */
package app.cleaner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.clean.category.CleanCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanerUtilsCacheTest {

    @Before
    public void clearCache() {
        CleanerUtils.timestamps.clear();
        CleanerUtils.junkCache.clear();
    }

    @Test
    public void aCategoryStaysCachedForAnHourThenIsEvicted() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertFalse(CleanerUtils.isCacheValid(CleanCategory.CACHE));

        CleanerUtils.markCached(CleanCategory.CACHE);
        // The same list object on the second call means it came from junkCache rather than a new
        // scan.
        List<JunkInfo> first = CleanerUtils.scanRandomJunkCached(CleanCategory.CACHE, pm, null);
        assertSame(first, CleanerUtils.scanRandomJunkCached(CleanCategory.CACHE, pm, null));
        assertTrue(CleanerUtils.isCacheValid(CleanCategory.CACHE));

        // Backdating the stamp by 61 × 60,000 = 3,660,000 ms puts it past the hour; the validity
        // check must then also drop the cached list, so the next scan builds a new one.
        CleanerUtils.timestamps.put(CleanCategory.CACHE, new Date(System.currentTimeMillis() - 61 * 60_000));
        assertFalse(CleanerUtils.isCacheValid(CleanCategory.CACHE));
        assertFalse(CleanerUtils.junkCache.containsKey(CleanCategory.CACHE));
        assertNotSame(first, CleanerUtils.scanRandomJunkCached(CleanCategory.CACHE, pm, null));
    }

    @Test
    public void sizesPrintInBinaryUnitsAndSortLargestFirst() {
        // Units step by 1024: 1023 stays in bytes, 1536 / 1024 = 1.5 KB, and 2 << 20 = 2,097,152 =
        // 2 MB; the GB and TB values are shifted as longs because 3 << 30 would overflow an int.
        assertEquals("1023 Bytes", CleanerUtils.formatSize(1023));
        assertEquals("1.50 KB", CleanerUtils.formatSize(1536));
        assertEquals("2.00 MB", CleanerUtils.formatSize(2 << 20));
        assertEquals("3.00 GB", CleanerUtils.formatSize(3L << 30));
        assertEquals("2.00 TB", CleanerUtils.formatSize(2L << 40));

        List<Long> sizes = new ArrayList<>(Arrays.asList(1L, 30L, 2L, 30L));
        // compareLongs puts larger values first, and both equal 30s are kept.
        sizes.sort(CleanerUtils::compareLongs);
        assertEquals(Arrays.asList(30L, 30L, 2L, 1L), sizes);
    }
}
