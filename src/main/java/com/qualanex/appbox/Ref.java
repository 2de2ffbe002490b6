package com.qualanex.appbox;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.qualanex.appbox.downloadapp.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes launcher icons as PNG files, iconDir/<packageName>.png, the path that App.getIconPath()
 * holds, and builds the database row of one installed package.
 */
public class Ref {

    public static void saveIcon(App app, PackageManager pm, String iconDir, SharedPreferences share) {
        try {
            writeIcon(pm.getApplicationInfo(app.getPackageName(), 0), pm, iconDir);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Kind, movable and moved-to-SD flags follow AppListActivityFragment.getFastListApp2: a
     * system app that was never updated is "system" and never movable; any other package is
     * "user", and when it may live on external storage it is movable while on internal storage
     * and moved once there.
     */
    public static App saveIconOne(String packageName, PackageManager pm, String iconDir) {
        PackageInfo pack;
        try {
            pack = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        int flags = pack.applicationInfo.flags;
        boolean system = (flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
        boolean external = !system && (pack.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL || pack.installLocation == PackageInfo.INSTALL_LOCATION_AUTO);
        boolean onSD = (flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        SimpleDateFormat day = new SimpleDateFormat(ReferenceClass.DATE_PATTERN);
        App app = new App(pack.applicationInfo.loadLabel(pm).toString(), pack.applicationInfo.sourceDir,
                new File(pack.applicationInfo.publicSourceDir).length(), packageName,
                day.format(new Date(pack.firstInstallTime)), pack.versionName, day.format(new Date(pack.lastUpdateTime)),
                iconDir + "/" + packageName + ".png", false, external && !onSD, system ? "system" : "user", external && onSD);
        writeIcon(pack.applicationInfo, pm, iconDir);
        return app;
    }

    // Draws the icon at its own size, whatever kind of drawable it is.
    public static Bitmap drawIcon(Drawable icon) {
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Stores the package's icon as PNG.
    private static void writeIcon(ApplicationInfo info, PackageManager pm, String iconDir) {
        Bitmap bitmap = drawIcon(pm.getApplicationIcon(info));
        try (FileOutputStream out = new FileOutputStream(new File(iconDir, info.packageName + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
