/*
 * Handles a package-size callback from the platform by finding the installed package whose name
 * matches the stats. For that package it reads the label, the code, cache and data sizes, the
 * version and the formatted install and update dates. It uses the fragment's PackageManager and
 * its appBackUp list, checking whether any backup entry has the same app label.
 */
package com.qualanex.appbox.downloadapp;

import android.app.Activity;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.qualanex.appbox.R;
import com.qualanex.appbox.ReferenceClass;
import com.qualanex.appbox.backapp.BackUpApp;

/**
 * Receives the size stats of a package and looks up the matching installed package.
 */

class PackageStatsObserver extends IPackageStatsObserver.Stub {
    final AppListActivityFragment appListActivityFragment;

    PackageStatsObserver(AppListActivityFragment appListActivityFragment) {
        this.appListActivityFragment = appListActivityFragment;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
        // Taken once: the fragment may detach while this runs, and then it has no activity.
        Activity activity = appListActivityFragment.getActivity();
        if (activity == null) {
            return;
        }
        // Every installed package is scanned, and only the one named pStats.packageName is read;
        // all others fall into the empty branch.
        for (PackageInfo pack : appListActivityFragment.pm.getInstalledPackages(0)) {
            String string = pack.packageName;
            String packageName = pStats.packageName;
            if (!string.equals(packageName)) {

            } else {
                String name = pack.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                appListActivityFragment.pm.getApplicationIcon(pack.applicationInfo);
                // These sizes come from the platform's stats object, not from the APK file length
                // that the fragment uses.
                long codeSize = pStats.codeSize;
                long cacheSize = pStats.cacheSize;
                long dataSize = pStats.dataSize;
                String version = pack.versionName;
                long installTime = pack.firstInstallTime;
                String installDate = ReferenceClass.getRefer(activity).convertDateString(installTime);
                long updateDate = pack.lastUpdateTime;
                String updateDates = ReferenceClass.getRefer(activity).convertDateString(updateDate);
                String packName = pack.packageName;
                // Backups are matched by display label, not by package name.
                for (BackUpApp v : appListActivityFragment.appBackUp) {
                    if (name.equals(v.getNameBack())) {
                        String iconPath = activity.getResources().getString(R.string.list_app_backup);
                    }
                }
                String apkPath = pack.applicationInfo.sourceDir;
            }

        }


    }
}
