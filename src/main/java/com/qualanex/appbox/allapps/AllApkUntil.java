/*
 * Mutable holder for one backed-up APK, with a getter and setter for each field and no other
 * logic. It keeps the file path, a size that BackUpAppAdapter1 formats in 1024-based units, the
 * icon both as a Drawable and as raw bytes, a display name, a package, a backup date, a version
 * and an install-status text.
 */
package com.qualanex.appbox.allapps;

import android.graphics.drawable.Drawable;

public class AllApkUntil {
    private Drawable icon;
    private long apkSize;
    private String nameBack,apkPath,packageApp,backupDate,appVer,installApp;
    /**
     * Encoded icon image. BackUpAppAdapter1 hands these bytes to Glide to decode, and it does not
     * use the icon field.
     */
    private byte[] draw;

    /**
     * Sets only apkPath from its argument. Every other field keeps its default: null, or 0 for
     * apkSize.
     */
    public AllApkUntil(String nameBack) {
        this.apkPath = nameBack;
    }

    /**
     * Stores each argument as given. The draw array is kept by reference, so later changes a
     * caller makes to that array show through getDraw.
     */
    public AllApkUntil(String apkPath, long apkSize, Drawable icon, String nameBack, String packageApp, String backupDate, byte[] draw, String appVer, String installApp) {
        this.apkPath = apkPath;
        this.apkSize = apkSize;
        this.icon = icon;
        this.nameBack = nameBack;
        this.packageApp = packageApp;
        this.backupDate = backupDate;
        this.draw = draw;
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

    /**
     * The reference is stored, not a copy of the bytes.
     */
    public void setDraw(byte[] draw) {
        this.draw = draw;
    }

    public byte[] getDraw() {
        return draw;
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

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }
}
