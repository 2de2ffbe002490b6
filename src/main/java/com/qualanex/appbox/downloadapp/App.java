/*
 * Holds one installed app's record as a Room entity, stored as one row per package name, with
 * strings for the name, paths, dates, version and kind, the APK size as a long, and three flags.
 * Callers build it with the full or short constructors or fill it through setters, and Room maps
 * each column through the same plain accessors. The date fields are kept as text, so
 * DownloadAdaper shows and filters them as strings.
 */
package com.qualanex.appbox.downloadapp;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * in this class we define the App entity that maintain our app's data
 */

@Entity
public final class App {
    private String name, version, kind, apkPath;
    private String date, updateDate;
    private String iconPath;
    /**
     * The primary key: inserts through AppDoa use REPLACE, so saving an App whose packageName is
     * already stored overwrites that row. Only the constructors that take a package name set it;
     * the rest leave it null until setPackageName is called.
     */
    @PrimaryKey
    @NonNull
    private String packageName;
    private long apkSize;
    /**
     * Each flag becomes an INTEGER NOT NULL column that AppDoa queries filter on, with true stored
     * as 1 and false as 0.
     */
    private boolean backUp, isMovable,isMovedToSD;


    /**
     * The only constructor that sets every field, including kind and the three flags.
     */
    public App(String name, String apkPath, long apkSize, String packageName, String date, String version, String updateDate, String iconPath, boolean backUp, boolean isMovable,String kind,boolean isMovedToSD) {
        this.name = name;
        this.apkPath = apkPath;
        this.apkSize = apkSize;
        this.packageName = packageName;
        this.date = date;
        this.version = version;
        this.updateDate = updateDate;
        this.backUp = backUp;
        this.iconPath = iconPath;
        this.isMovable = isMovable;
        this.kind=kind;
        this.isMovedToSD=isMovedToSD;

    }

    /**
     * Leaves kind null and all three flags false. A row saved this way never matches the AppDoa
     * queries on kind, because SQL's "kind = ?" is never true for NULL.
     */
    public App(String name, String apkPath, long apkSize, String packageName, String date, String version, String updateDate, String iconPath) {
        this.name = name;
        this.apkPath = apkPath;
        this.apkSize = apkSize;
        this.packageName = packageName;
        this.date = date;
        this.version = version;
        this.updateDate = updateDate;
        this.iconPath = iconPath;
    }

    /**
     * Sets only the size; every other field keeps its default of null or false.
     */
    App(long apkSize) {
        this.apkSize = apkSize;
    }

    public App() {

    }

    /**
     * Sets only the key; every other field keeps its default of null, false or 0.
     */
    App(String packageName) {
        this.packageName = packageName;
    }

    public boolean isMovedToSD() {
        return isMovedToSD;
    }

    public void setMovedToSD(boolean movedToSD) {
        isMovedToSD = movedToSD;
    }

    public boolean isMovable() {
        return isMovable;
    }

    public void setMovable(boolean movable) {
        isMovable = movable;
    }

    public boolean isBackUp() {
        return backUp;
    }

    public void setBackUp(boolean backUp) {
        this.backUp = backUp;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApkPath() {
        return apkPath;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
