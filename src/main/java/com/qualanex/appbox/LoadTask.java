/*
 * Builds, on a background thread, a list of the installed non-system apps as App objects holding
 * the label, APK path and size, version, formatted install and update dates, and an icon file
 * path. It then passes each app to Ref.saveIcon with the external icon folder and the default
 * preferences. On the UI thread the Callback gets either the list or the exception caught during
 * loading. The constructor resolves the PackageManager, the preferences and the icon folder, so it
 * must run with a usable context before execute.
 */
package com.qualanex.appbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.qualanex.appbox.downloadapp.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadTask extends AsyncTask<Void, App, List<App>> {
    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final Callback mCallback;
    /**
     * Written in doInBackground and read in onPostExecute; its presence decides which callback
     * runs.
     */
    private Exception mException;
    private PackageManager pm;
    private String iconPath;
    private SharedPreferences share;

    public LoadTask(Context mContext, Callback mCallback) {
        this.mContext = mContext;
        this.mCallback = mCallback;
        pm = this.mContext.getPackageManager();
        share = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        // getExternalFilesDir returns null when external storage is unavailable, which makes this
        // constructor throw.
        iconPath = this.mContext.getExternalFilesDir("/icon").getAbsolutePath();
    }

    public interface Callback {
        void onDownloadComplete(List<App> result);

        void onError(Exception e);
    }

    @Override
    protected void onPostExecute(List<App> result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }

    @Override
    protected List<App> doInBackground(Void... params) {
        List<App> appList = new ArrayList<>();
        // A task cancelled before it starts returns the empty list; once cancelled, AsyncTask
        // calls onCancelled instead of onPostExecute, so neither callback runs.
        if (!isCancelled()) {
            try {
                appList = getFastListApp();
                for (App app : appList) {
                    Ref.saveIcon(app, pm, iconPath, share);
                }
            } catch (Exception e) {
                mException = e;
            }
        }
        return appList;
    }

    public List<App> getFastListApp() {
        List<App> appFastList = new  ArrayList<>();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);
        for (PackageInfo pi : packageList) {
            // Keeps only apps without FLAG_SYSTEM, so preinstalled apps, including updated ones,
            // are left out.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String appName = pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                File file = new File(pi.applicationInfo.publicSourceDir);
                // File.length returns 0 if the APK path cannot be read, so such an app shows a
                // size of 0.
                long apkSize = file.length();
                String versionName = pi.versionName;
                long insTime = pi.firstInstallTime;
                long updateTime = pi.lastUpdateTime;
                String packageName = pi.packageName;
                String createDate = ReferenceClass.getRefer(mContext).convertDateString(insTime);
                String updateDate = ReferenceClass.getRefer(mContext).convertDateString(updateTime);
                // Built from the same iconPath that doInBackground passes to Ref.saveIcon, e.g.
                // <iconPath>/com.example.app.png.
                String iconImage = iconPath + "/" + packageName + ".png";
                // The size above comes from publicSourceDir, while the stored path comes from
                // sourceDir.
                String sourcePath = pi.applicationInfo.sourceDir;
                appFastList.add(new App(appName, sourcePath, apkSize, packageName, createDate, versionName, updateDate, iconImage));
            }
        }
        return appFastList;
    }
}
