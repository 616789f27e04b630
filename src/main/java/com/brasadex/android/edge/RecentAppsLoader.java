/*
 * Queries usage statistics for the past day, sorts the buckets by last use with the newest first,
 * and walks them, turning each new launchable package other than this app into an AppEntry with
 * its label and icon until count entries are collected. The loader keeps only the context it was
 * built with, and each call starts from an empty list, so repeated calls share no state.
 */
package com.brasadex.android.edge;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the most recently used apps from the usage statistics.
 */
class RecentAppsLoader {

    /**
     * The query window, 24 × 60 × 60 × 1000 = 86,400,000 ms, ending at the current time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    final Context context;

    RecentAppsLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns up to count launchable apps other than this one, the most recently used first.
     * Without usage access, or before Lollipop MR1, the list is empty.
     */
    @TargetApi(22)
    List<AppEntry> loadRecentApps(int count) {
        List<AppEntry> recentApps = new ArrayList<>();
        // The usage stats calls below need API 22, so older platforms get the empty list at once.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return recentApps;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                now - DAY, now);
        // A null answer from the query also ends in the empty list rather than a failure.
        if (stats == null) {
            return recentApps;
        }
        // Sorting works on this copy rather than on the list the manager handed back.
        stats = new ArrayList<>(stats);
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                // b is compared before a, so the order is descending: buckets last used at 900 and
                // 500 come out 900 first.
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        PackageManager packageManager = context.getPackageManager();
        List<String> seen = new ArrayList<>();
        for (UsageStats usage : stats) {
            // A count of zero or less ends the loop before any bucket is read, giving an empty
            // list.
            if (recentApps.size() >= count) {
                break;
            }
            String packageName = usage.getPackageName();
            // Several buckets can name one package; apps without a launcher entry are skipped.
            if (seen.contains(packageName) || packageName.equals(context.getPackageName())
                    || packageManager.getLaunchIntentForPackage(packageName) == null) {
                continue;
            }
            // The package is marked seen before its lookup, so one whose lookup fails is not tried
            // again from a later bucket.
            seen.add(packageName);
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                AppEntry appEntry = new AppEntry();
                appEntry.packageName = packageName;
                appEntry.label = packageManager.getApplicationLabel(info).toString();
                appEntry.icon = packageManager.getApplicationIcon(info);
                recentApps.add(appEntry);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return recentApps;
    }

}
