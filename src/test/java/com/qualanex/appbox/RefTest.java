/*
 * Installs one package per case, each with chosen system flags and install location.
 * Ref.saveIconOne then builds an App for it and saves its icon into the external "/icon" folder.
 * row checks the icon file and both dates, then returns the kind with " movable" and " on SD"
 * appended when those flags are set. A package that isn't installed makes saveIconOne throw
 * IllegalArgumentException.
 */
package com.qualanex.appbox;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.qualanex.appbox.downloadapp.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules by which UpdateService's rows get their kind and their storage flags.
 */
@RunWith(RobolectricTestRunner.class)
public class RefTest {

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    static String row(String packageName, int flags, int installLocation) throws Exception {
        // Each case gets a 10-byte APK installed on 2022/02/03 and updated on 2022/02/04, both at
        // noon so the yyyy/MM/dd text matches.
        TestApps.install(packageName, packageName, flags, installLocation, 10, TestApps.day(2022, 2, 3), TestApps.day(2022, 2, 4));
        String iconDir = TestApps.app().getExternalFilesDir("/icon").getPath();
        App app = Ref.saveIconOne(packageName, TestApps.app().getPackageManager(), iconDir);
        assertTrue(new File(app.getIconPath()).isFile());
        assertEquals("2022/02/03 2022/02/04", app.getDate() + " " + app.getUpdateDate());
        // For example, kind "user" with isMovable set gives "user movable".
        return app.getKind() + (app.isMovable() ? " movable" : "") + (app.isMovedToSD() ? " on SD" : "");
    }

    @Test
    public void kindAndStorageFlagsFollowTheSystemFlagsAndTheInstallLocation() throws Exception {
        int auto = PackageInfo.INSTALL_LOCATION_AUTO;
        assertEquals("system", row("a.system", ApplicationInfo.FLAG_SYSTEM, auto));
        // An updated system app counts as a user app and, with an auto install location, as
        // movable.
        assertEquals("user movable", row("an.updated.system",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, auto));
        // Internal-only user apps are neither movable nor on SD.
        assertEquals("user", row("an.internal.only", 0, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY));
        assertEquals("user movable", row("a.movable", 0, PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL));
        // FLAG_EXTERNAL_STORAGE marks the app as on SD, and then it isn't reported as movable.
        assertEquals("user on SD", row("on.sd", ApplicationInfo.FLAG_EXTERNAL_STORAGE, auto));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aPackageThatIsGoneHasNoRow() {
        // No row is expected, so the icon folder passed here is only the cache folder.
        Ref.saveIconOne("not.installed", TestApps.app().getPackageManager(), TestApps.app().getCacheDir().getPath());
    }
}
