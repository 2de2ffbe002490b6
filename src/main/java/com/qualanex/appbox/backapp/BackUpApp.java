/*
 * Mutable holder for one backed-up APK that BackUpAppAdapter displays. It keeps the path, size,
 * icon Drawable, display name, package, backup date, version and an install-status text. Each
 * field has a getter and setter. Three constructors fill more or fewer of the fields.
 */
package com.qualanex.appbox.backapp;

import android.graphics.drawable.Drawable;

public class BackUpApp {
    private Drawable icon;
    private long apkSize;
    private String nameBack;
    private String backupDate;
    private String appVer;
    private String installApp,apkPath,packageApp;

    /**
     * Sets only nameBack. The other fields stay null, or 0 for apkSize.
     */
    public BackUpApp(String nameBack) {
        this.nameBack = nameBack;
    }

    /**
     * Leaves installApp null until setInstallApp is called. BackUpAppAdapter passes that value
     * straight to the status TextView.
     */
    public BackUpApp(String apkPath, long apkSize, Drawable icon, String nameBack, String packageApp, String backupDate, String appVer) {
        this.apkPath = apkPath;
        this.apkSize = apkSize;
        this.icon = icon;
        this.nameBack = nameBack;
        this.packageApp = packageApp;
        this.backupDate = backupDate;
        this.appVer = appVer;
    }
    /**
     * Same as the seven-argument form but also sets the install-status text.
     */
    public BackUpApp(String apkPath, long apkSize, Drawable icon, String nameBack, String packageApp, String backupDate, String appVer,String installApp) {
        this.apkPath = apkPath;
        this.apkSize = apkSize;
        this.icon = icon;
        this.nameBack = nameBack;
        this.packageApp = packageApp;
        this.backupDate = backupDate;
        this.appVer = appVer;
        this.installApp = installApp;
    }
    public void setInstallApp(String installApp) {
        this.installApp = installApp;
    }

    public String getInstallApp() {
        return installApp;
    }
    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setBackupDate(String backupDate) {
        this.backupDate = backupDate;
    }

    public String getBackupDate() {
        return backupDate;
    }

    public void setPackageApp(String packageApp) {
        this.packageApp = packageApp;
    }

    public String getPackageApp() {
        return packageApp;
    }

    public void setNameBack(String nameBack) {
        this.nameBack = nameBack;
    }

    public String getNameBack() {
        return nameBack;
    }

    /**
     * BackUpAppAdapter sets this drawable on the row's ImageView directly, with no loading step.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public long getApkSize() {
        return apkSize;
    }

    /**
     * Whatever the parameter is called, this sets apkPath.
     */
    public void setApkPath(String nameBack) {
        this.apkPath = nameBack;
    }

    public String getApkPath() {
        return apkPath;
    }
}
