/*
 * Static helpers for a cleaning screen: they list installed, recently used, running or randomly
 * chosen apps as JunkInfo items, size them, and cache each result list per CleanCategory. The
 * version-dependent scanRunningProcesses picks one of four sources (running processes, parsed ps
 * output, running services, or usage stats). The scans over installed apps, usage stats, storage
 * cache and processes filter packages through isProtectedPackage. Scans that take a
 * MutableLiveData post package names or labels to it while they run. The overlay view, its
 * creation listener, the cache timestamps and the category whitelist live in static fields, so
 * every caller shares them.
 */
package app.cleaner.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.MutableLiveData;

import app.clean.category.CleanCategory;
import app.theme.ThemeManager;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.activity.main.MainActivity;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CleanerUtils {
    /**
     * Categories added by addToWhitelist; a plain list, so a repeated add stores a duplicate, and
     * isWhitelisted only asks whether any copy is present.
     */
    public static List<CleanCategory> whitelist = new ArrayList<>();
    /**
     * Time each category was last marked by markCached; isCacheValid reads it to decide expiry.
     */
    public static ConcurrentHashMap<CleanCategory, Date> timestamps = new ConcurrentHashMap<>();
    /**
     * Last scan result per category, filled by the scan*Cached methods and removed together with
     * its timestamp when isCacheValid finds it expired.
     */
    public static ConcurrentHashMap<CleanCategory, List<JunkInfo>> junkCache = new ConcurrentHashMap<>();
    public static OnOverlayCreatedListener overlayListener;
    /**
     * Single overlay view shared by all callers; created by the first getOverlayView call and
     * cleared by reset.
     */
    public static View cachedView;

    /**
     * Told about the overlay view once, right after getOverlayView inflates it.
     */
    public interface OnOverlayCreatedListener {
        void onOverlayCreated(View itemView);
    }

    /**
     * On API 21 and later lets content draw behind a transparent status bar; with the non-black
     * theme it also requests light navigation-bar styling, so the bar's icons suit a light
     * background.
     */
    public static void setupTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ThemeManager.instance.isBlackTheme()) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color only takes effect when the window draws the system bar
            // backgrounds, so the flag is added before the color is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns true while the category's timestamp is less than one hour old. Example: marked at
     * 10:00, a call at 10:30 gets true; a call at 11:05 gets false and also removes both the
     * timestamp and the cached list, so the next scan*Cached call scans again. With no timestamp
     * it returns false but leaves any cached list in place.
     */
    public static boolean isCacheValid(CleanCategory category) {
        Date lastUpdated = timestamps.get(category);
        if (lastUpdated == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar cacheEndTime = Calendar.getInstance();
        cacheEndTime.setTime(lastUpdated);
        cacheEndTime.add(Calendar.HOUR, 1); // 1 hour cache duration
        if (cacheEndTime.getTime().before(now.getTime())) {
            timestamps.remove(category);
            junkCache.remove(category);
            return false;
        }
        return true;
    }

    /**
     * Returns the cached list for the category whenever one exists, without checking its age;
     * expiry happens only through isCacheValid. It does not call markCached, so no timestamp
     * exists for a freshly stored list until markCached is called.
     */
    public static List<JunkInfo> scanInstalledAppsCached(Context context, CleanCategory category, PackageManager pm) {
        List<JunkInfo> cached = junkCache.get(category);
        if (cached != null) {
            return cached;
        }
        cached = scanInstalledApps(context, pm);
        junkCache.put(category, cached);
        return cached;
    }

    /**
     * Same cache lookup as scanInstalledAppsCached, but a miss runs scanRandomJunk, so one random
     * selection is returned again until the entry is removed.
     */
    public static List<JunkInfo> scanRandomJunkCached(CleanCategory category, PackageManager pm, MutableLiveData<String> name) {
        List<JunkInfo> cached = junkCache.get(category);
        if (cached != null) {
            return cached;
        }
        cached = scanRandomJunk(pm, name);
        junkCache.put(category, cached);
        return cached;
    }
    /**
     * Picks the unit by 1024-based thresholds and prints two decimals using the default locale.
     * Examples: 512 gives "512 Bytes", 1536 gives "1.50 KB", 5,242,880 gives "5.00 MB". Negative
     * input falls into the first branch, e.g. "-5 Bytes".
     */
    public static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        double mb = kb / 1024;
        double gb = mb / 1024;
        if (bytes < 1024) {
            return bytes + " Bytes";
        } else if (bytes >= 1024 && bytes < 1024 * 1024) {
            return String.format("%.2f", kb) + " KB";
        } else if (bytes >= 1024 * 1024 && bytes < 1024 * 1024 * 1024) {
            return String.format("%.2f", mb) + " MB";
        } else if (bytes >= 1024 * 1024 * 1024 && bytes < (long) 1024 * 1024 * 1024 * 1024) {
            return String.format("%.2f", gb) + " GB";
        } else if (bytes >= (long) 1024 * 1024 * 1024 * 1024) {
            return String.format("%.2f", gb / 1024) + " TB";
        } else {
            return "";
        }
    }

    /**
     * Picks between 3 and 7 non-system apps: nextInt(5) yields 0 to 4, plus 3.
     */
    public static List<JunkInfo> scanRandomJunk(PackageManager pm, MutableLiveData<String> scanningLabel) {
        return scanRandomApps(pm, new Random().nextInt(5) + 3, scanningLabel);
    }

    /**
     * Returns (total, used) in bytes: total is the size of the external storage volume, used is
     * that total minus the bytes the data partition reports as available to the app.
     */
    public static Pair<Long, Long> getStorageSizes() {
        StatFs extStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast makes block size times block count a long product, so volumes above 2 GiB do
        // not overflow.
        long total = (long) extStat.getBlockSize() * extStat.getBlockCount();
        File datadir = Environment.getDataDirectory();
        StatFs dataStat = new StatFs(datadir.getPath());
        long dataBlockSize = dataStat.getBlockSize();
        long availableDataBytes = dataStat.getAvailableBlocks() * dataBlockSize;
        return new Pair<Long, Long>(total, total - availableDataBytes);
    }

    /**
     * True when the FLAG_SYSTEM bit is set, which includes preinstalled apps that were later
     * updated.
     */
    public static boolean isSystemApp(ApplicationInfo ai) {
        return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns true for a null or empty name, for the app's own package prefix, for any package
     * with an input-method service, for the second fixed prefix, for system apps, and for names
     * the package manager does not know; only installed non-system packages outside those cases
     * return false, and only those reach the scan results.
     */
    public static boolean isProtectedPackage(String processName, PackageManager pm) {
        if (processName == null || processName.isEmpty())
            return true;
        if (processName.startsWith("com.melnovio.cleaners"))
            return true;
        // exclude input method apps
        if (hasInputMethodService(processName, pm))
            return true;
        if (processName.startsWith("com.google.android"))
            return true;
        boolean isSystem;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(processName, 0);
            // Check if it's a system app
            isSystem = isSystemApp(ai);
        } catch (PackageManager.NameNotFoundException e) {
            // unknown packages are treated as protected
            isSystem = true;
        }
        return isSystem;
    }

    /**
     * Returns the trimmed label, or null when it is blank or the lookup throws, e.g. for a package
     * that is not installed.
     */
    public static String getAppLabel(PackageManager pm, String packageName) {
        try {
            String label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString().trim();
            return label.isEmpty() ? null : label;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isWhitelisted(CleanCategory category) {
        return whitelist.contains(category);
    }

    public static void addToWhitelist(CleanCategory category) {
        whitelist.add(category);
    }

    /**
     * Records the current time for the category, starting its one-hour window in isCacheValid;
     * calling again restarts the window.
     */
    public static void markCached(CleanCategory category) {
        timestamps.put(category, new Date());
    }

    /**
     * Returns (total, used) RAM in bytes, used being total minus available. Example: 4,000,000,000
     * total and 1,500,000,000 available give 2,500,000,000 used.
     */
    public static Pair<Long, Long> getMemoryUsage(ActivityManager am) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long total = mi.totalMem;
        long avail = mi.availMem;
        return new Pair<Long, Long>(total, total - avail);
    }

    /**
     * Inflates the theme's overlay layout on the first call only and reuses it afterwards, so the
     * listener fires once per created view; a listener set after creation is not told about the
     * existing view. After reset the next call inflates again.
     */
    public static View getOverlayView(Context context) {
        if (cachedView == null) {
            cachedView = ThemeManager.instance.inflateForTheme(context, R.layout.overlay_cleaning, R.layout.overlay_cleaning_black);
            cachedView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (overlayListener != null) {
                overlayListener.onOverlayCreated(cachedView);
            }
        }
        return cachedView;
    }

    /**
     * Appends one item with the size the caller passes and the app's data directory as its path.
     * The label only decides the fallback: when getApplicationLabel returns null the item is named
     * from ApplicationInfo.name.
     */
    public static void addJunkItem(List<JunkInfo> itemList, ApplicationInfo appInfo, long memory, PackageManager pm) {
        CharSequence text = pm.getApplicationLabel(appInfo);
        String appLabel = text != null ? text.toString().trim() : null;
        JunkInfo temp = new JunkInfo(appLabel == null ? appInfo.name : text.toString(), appInfo.packageName, memory);
        temp.setPath(appInfo.dataDir);
        itemList.add(temp);
    }

    public static boolean hasOverlayView() {
        return cachedView != null;
    }

    public static View getCachedView() {
        return cachedView;
    }

    /**
     * Clears the shared overlay view and listener; the next getOverlayView inflates a fresh view,
     * and only a listener set after this call is told about it.
     */
    public static void reset() {
        overlayListener = null;
        cachedView = null;
    }

    public static void setOverlayListener(OnOverlayCreatedListener listener) {
        CleanerUtils.overlayListener = listener;
    }

    /**
     * Lists every installed package that isProtectedPackage lets through, named by trimmed label
     * and carrying its data directory as the path. The size is not measured from disk but drawn at
     * random per app.
     */
    public static List<JunkInfo> scanInstalledApps(Context context, PackageManager pm) {
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        final List<JunkInfo> retList = new ArrayList<JunkInfo>();
        for (ApplicationInfo info : packages) {
            if (isProtectedPackage(info.packageName, pm))
                continue;
            CharSequence text = pm.getApplicationLabel(info);
            String appLabel = text != null ? text.toString().trim() : null;
            File dataDirFile = getDataDirFile(info);
            // nextInt(20) yields 0 to 19, plus 20, times 1,000,000, so each size lies between
            // 20,000,000 and 39,000,000 bytes; e.g. a draw of 7 gives 27,000,000.
            long dataSize = (long) (new Random().nextInt(20) + 20) * 1000000l;
            JunkInfo temp = new JunkInfo(appLabel != null ? appLabel : info.name, info.packageName, dataSize, dataDirFile.getAbsolutePath());
            retList.add(temp);
        }
        return retList;
    }

    public static File getDataDirFile(ApplicationInfo info) {
        return new File(info.dataDir);
    }

    /**
     * Chooses the source by API level: below 21 the running app processes; 21 to 23 the parsed ps
     * output; 24 and 25 the processes hosting running services; 26 and up the usage stats of the
     * last five minutes. The first three convert through toJunkSet, which drops protected and
     * unknown packages and posts to scanningLabel without a null check.
     */
    public static List<JunkInfo> scanRunningProcesses(Context context, MutableLiveData<String> scanningLabel) {
        List<JunkInfo> result = new ArrayList<JunkInfo>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            result.addAll(toJunkSet(procs, context, scanningLabel));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            List<ActivityManager.RunningAppProcessInfo> procs = getRunningProcessesFromPs(context);
            result.addAll(toJunkSet(procs, context, scanningLabel));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            List<ActivityManager.RunningAppProcessInfo> procs = getRunningServiceProcesses(context);
            result.addAll(toJunkSet(procs, context, scanningLabel));
        } else {
            result.addAll(scanUsageStats(context, scanningLabel));
        }
        return result;
    }

    /**
     * Lists packages with usage stats in the five minutes before now (5 × 60 × 1000 = 300,000 ms),
     * skipping protected ones and those the package manager cannot resolve, and sizes each by its
     * APK file. A null or empty stats list, as returned without usage access, yields an empty
     * result.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<JunkInfo> scanUsageStats(Context context, MutableLiveData<String> scanningLabel) {
        final List<JunkInfo> retList = new ArrayList<JunkInfo>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar now = Calendar.getInstance();
        long end = now.getTimeInMillis();
        List<UsageStats> statsList = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now.getTimeInMillis() - 5 * 60 * 1000, end);
        if (statsList == null || statsList.size() <= 0)
            return retList;
        PackageManager pm = context.getPackageManager();
        // scan usage stats of packages
        for (UsageStats stats : statsList) {
            if (stats == null)
                continue;
            String packageName = stats.getPackageName();
            if (isProtectedPackage(packageName, pm))
                continue;
            final ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            CharSequence text = pm.getApplicationLabel(appInfo);
            String appLabel = text != null ? text.toString().trim() : null;
            if (appLabel != null) {
                // Posts the package name rather than the label, so observers see the id being
                // scanned.
                scanningLabel.postValue(packageName);
            }
            long memory = getApkSize(pm, appInfo);
            JunkInfo temp = new JunkInfo(appLabel != null ? appLabel : appInfo.name, appInfo.packageName, memory);
            retList.add(temp);
        }
        return retList;
    }

    /**
     * Size of the base APK file in bytes; File.length gives 0 when the path does not exist or
     * cannot be read.
     */
    public static long getApkSize(PackageManager pm, ApplicationInfo appInfo) {
        File f = new File(appInfo.publicSourceDir);
        return f.length();
    }

    /**
     * Reads per-package cache bytes through StorageStatsManager, which needs API 26 and usage
     * access to see other apps. A volume's UUID string is hashed into a UUID with
     * nameUUIDFromBytes, and a volume without one uses the default internal UUID. A failed query
     * for one volume is logged and adds nothing; any other exception ends the whole scan and
     * returns the items gathered so far.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static List<JunkInfo> scanStorageCache(Context context, MutableLiveData<String> scanningLabel) {
        final List<JunkInfo> scanned = new ArrayList<JunkInfo>();

        final PackageManager pm = context.getPackageManager();
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        if (storageManager != null && storageStatsManager != null) {
            final List<StorageVolume> storageList = storageManager.getStorageVolumes();
            UserHandle user = android.os.Process.myUserHandle();
            try {
                List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo appInfo : appInfoList) {
                    long size = 0;
                    // Protected packages never reach the break, so every volume is queried for
                    // them but nothing is added.
                    for (StorageVolume volume : storageList) {
                        UUID uuid = volume.getUuid() == null ? StorageManager.UUID_DEFAULT
                                : UUID.nameUUIDFromBytes(volume.getUuid().getBytes());
                        try {
                            StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, appInfo.packageName, user);
                            size += stats.getCacheBytes();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // an unprotected package is added once, with the size counted so far
                        if (!isProtectedPackage(appInfo.packageName, pm)) {
                            scanningLabel.postValue(appInfo.packageName);
                            addJunkItem(scanned, appInfo, size, pm);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scanned;
    }

    /**
     * True when any declared service requires the input-method binding permission, which marks a
     * keyboard app. A missing package or any other exception gives false.
     */
    public static boolean hasInputMethodService(String pack, PackageManager pm) {
        try {
            PackageInfo info = pm.getPackageInfo(pack, PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo serviceInfo : info.services) {
                    if (serviceInfo.permission != null) {
                        if (serviceInfo.permission.equals("android.permission.BIND_INPUT_METHOD"))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lists every unprotected installed package with its APK size, posting each package name when
     * scanningLabel is given; null is accepted here. The result is sorted largest first.
     */
    public static List<JunkInfo> scanAllApps(PackageManager pm, MutableLiveData<String> scanningLabel) {
        List<JunkInfo> allApps = new ArrayList<JunkInfo>();
        List<ApplicationInfo> packageApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : packageApps) {
            if (isProtectedPackage(app.packageName, pm))
                continue;

            CharSequence text = pm.getApplicationLabel(app);
            String appLabel = text != null ? text.toString().trim() : null;
            if (scanningLabel != null) {
                scanningLabel.postValue(app.packageName);
            }
            long memory = getApkSize(pm, app);
            JunkInfo temp = new JunkInfo(appLabel != null ? appLabel : app.name, app.packageName, memory);
            allApps.add(temp);
        }

        // compareLongs returns 1 when the first size is smaller, reversing natural order: sizes 5
        // and 9 end up as 9 then 5.
        Collections.sort(allApps, new Comparator<JunkInfo>() {
            @Override
            public int compare(JunkInfo first, JunkInfo second) {
                return compareLongs(first.getSize(), second.getSize());
            }
        });

        return allApps;
    }

    /**
     * Inverted comparison for descending sorts: (3, 8) gives 1, (8, 3) gives -1, equal values give
     * 0.
     */
    public static int compareLongs(long a, long b) {
        if (a < b) {
            return 1;
        } else if (a == b) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Shuffles the installed list in place and takes the first count apps without FLAG_SYSTEM
     * (isProtectedPackage is not applied), posting each trimmed label. With fewer such apps the
     * list is shorter; a count of 0 or less gives an empty list.
     */
    public static List<JunkInfo> scanRandomApps(PackageManager pm, int count, MutableLiveData<String> scanningLabel) {
        List<JunkInfo> allApps = new ArrayList<JunkInfo>();
        List<ApplicationInfo> packageApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        Collections.shuffle(packageApps);
        int added = 0;
        for (ApplicationInfo app : packageApps) {
            // The check runs before the add, so the loop stops once count items are added.
            if (added >= count) {
                break;
            }
            if (isSystemApp(app)) {
                continue;
            }
            CharSequence text = pm.getApplicationLabel(app);
            String appLabel = null;
            if (text != null) {
                appLabel = text.toString().trim();
                if (scanningLabel != null) {
                    scanningLabel.postValue(appLabel);
                }
            }
            long memory = getApkSize(pm, app);
            JunkInfo temp = new JunkInfo(appLabel != null ? appLabel : app.name, app.packageName, memory);
            allApps.add(temp);
            added++;
        }
        return allApps;
    }

    /**
     * Turns process records into items named after the first entry of each pkgList, which must
     * therefore be non-empty, skipping protected packages and those not found. The LinkedHashSet
     * keeps the input order.
     */
    public static Set<JunkInfo> toJunkSet(List<ActivityManager.RunningAppProcessInfo> list,
                                          Context ctx, MutableLiveData<String> scanningLabel) {
        Set<JunkInfo> junkInfos = new LinkedHashSet<JunkInfo>();
        for (ActivityManager.RunningAppProcessInfo appProcInfo : list) {
            if (isProtectedPackage(appProcInfo.pkgList[0], ctx.getPackageManager()))
                continue;
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(appProcInfo.pkgList[0], 0);
                String appLabel = ctx.getPackageManager().getApplicationLabel(ai).toString().trim();
                scanningLabel.postValue(ai.packageName);
                long memory = getApkSize(ctx.getPackageManager(), ai);
                JunkInfo junkInfo = new JunkInfo(appLabel, appProcInfo.pkgList[0], memory);
                junkInfos.add(junkInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return junkInfos;
    }


    /**
     * Builds one synthetic process record per base process name from the running services. A name
     * such as "proc:remote" is cut at the first colon to "proc", so an app whose services run in
     * several processes yields one record; it keeps the first matching service's pid, uid and full
     * process name, with the base name as its only package.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningServiceProcesses(Context ctx) {
        List<ActivityManager.RunningAppProcessInfo> retList = new ArrayList<>();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        List<String> alreadyAddedList = new ArrayList<String>();
        for (ActivityManager.RunningServiceInfo service : services) {
            String procName = service.process;
            if (procName.contains(":"))
                procName = procName.substring(0, procName.indexOf(":"));
            // A frequency below 1 means this base name has not been added yet.
            if (Collections.frequency(alreadyAddedList, procName) < 1) {
                alreadyAddedList.add(procName);
                try {
                    ActivityManager.RunningAppProcessInfo temp = new ActivityManager.RunningAppProcessInfo();
                    temp.pkgList = new String[]{procName};
                    temp.pid = service.pid;
                    temp.processName = service.process;
                    temp.uid = service.uid;
                    retList.add(temp);
                } catch (Exception e) {
                }
            }
        }
        return retList;
    }

    /**
     * Replaces, in place, each field containing a colon with its trimmed second segment and
     * returns the same array. Example: "x:y" becomes "y".
     */
    public static String[] trimProcessNames(String[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].contains(":")) {
                data[i] = data[i].split(":")[1].trim();
            }
        }
        return data;
    }

    /**
     * Reads process rows from the shell's ps output. A row counts only with exactly nine
     * whitespace-separated fields, a third field that parses to an integer above 10 and a fourth
     * that parses as an integer; the ninth field is looked up as a package. Rows that fail a parse
     * or lookup are logged and skipped. Each record takes its pid from the second field and its
     * uid and process name from the installed package.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcessesFromPs(Context ctx) {
        ActivityManager.RunningAppProcessInfo temp;
        List<ActivityManager.RunningAppProcessInfo> retList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        StringBuffer psOutputBuffer = ShellExecutor.getInstance().exec("ps");
        String[] psOutputStrings = psOutputBuffer.toString().split("\n");

        for (int i = 1; i < psOutputStrings.length; i++) {  // start from 1 to skip the header line

            String[] tempInfo = psOutputStrings[i].split("[\\s]+");
            tempInfo = trimProcessNames(tempInfo);
            if (tempInfo.length == 9) {
                try {
                    int uid = Integer.parseInt(tempInfo[2]);
                    if (uid > 10) {
                        // The parsed value is discarded; a non-numeric fourth field throws and
                        // skips the row.
                        Integer.parseInt(tempInfo[3]);
                        String pkgName = tempInfo[8];
                        if (!TextUtils.isEmpty(pkgName) && !pkgName.contains(":")) {
                            temp = new ActivityManager.RunningAppProcessInfo();
                            try {
                                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
                                temp.uid = packageInfo.applicationInfo.uid;
                                temp.processName = packageInfo.applicationInfo.processName;
                                temp.pid = Integer.parseInt(tempInfo[1]);
                                temp.pkgList = new String[]{packageInfo.applicationInfo.processName};
                                retList.add(temp);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return retList;
    }

    /**
     * Asks the system to end the package's background processes; this needs the
     * KILL_BACKGROUND_PROCESSES permission and leaves foreground processes running.
     */
    public static void killBackgroundProcess(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.killBackgroundProcesses(packageName);
        }
    }

    public static void noOp() {
    }

    /**
     * Returns null when the package is missing or its icon cannot be loaded.
     */
    public static Drawable getAppIcon(PackageManager pm, String pName) {
        Drawable appIcon = null;
        try {
            appIcon = pm.getApplicationIcon(pName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appIcon;
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity starts as the
     * root of a fresh task and Back does not return to the caller.
     */
    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Below API 26 returns true at once without any query. From 26 the usage-stats app-op must be
     * MODE_ALLOWED, and then a query of daily stats over the last 10 seconds (10 × 1000 ms) must
     * return at least one entry.
     */
    public static boolean hasUsageStatsPermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED) {
                return false;
            }
        }
        // the permission is only trusted when usage stats are actually returned
        long now = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 10 * 1000, now);
        return (stats != null && !stats.isEmpty());
    }

}
