/*
 * Runs LoadTask against the shadow package manager, which holds one user app and one system app.
 * The callback stores the delivered list, and the test polls the main looper until that list
 * arrives. It then checks that the system app is left out, that the user app's fields come from
 * its PackageInfo and that its icon was written as a decodable file.
 */
package com.qualanex.appbox;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;

import com.qualanex.appbox.downloadapp.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoadTaskTest {

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    @Test
    public void listsUserAppsWithTheirDayDatesAndSavesEachIcon() throws Exception {
        // installUser gives a 3000-byte APK, versionName "1." + size (so "1.3000"), an install at
        // noon of 2023/01/15 and an update at noon of 2024/02/20.
        TestApps.installUser("com.example.notes", "Notes", 3000);
        TestApps.install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM,
                PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 10, TestApps.day(2020, 1, 1), TestApps.day(2020, 1, 1));
        // Stays null until onDownloadComplete fills it, and that null check is the condition
        // idleUntil polls; the lambdas need this effectively final holder.
        AtomicReference<List<App>> result = new AtomicReference<>();
        new LoadTask(TestApps.app(), new LoadTask.Callback() {
            @Override
            public void onDownloadComplete(List<App> apps) {
                result.set(apps);
            }

            @Override
            public void onError(Exception e) {
                // Turns an error from the task into a test failure.
                fail(e.toString());
            }
        }).execute();
        TestApps.idleUntil(() -> result.get() != null);

        App notes = null;
        for (App app : result.get()) {
            if (app.getPackageName().equals("com.example.clock")) {
                // FLAG_SYSTEM packages must not be among the delivered apps.
                fail("system app listed");
            } else if (app.getPackageName().equals("com.example.notes")) {
                notes = app;
            }
        }
        assertNotNull(notes);
        assertEquals("Notes", notes.getName());
        assertEquals(3000, notes.getApkSize());
        assertEquals("1.3000", notes.getVersion());
        assertEquals("2023/01/15", notes.getDate());
        assertEquals("2024/02/20", notes.getUpdateDate());
        // Icons go to the external files folder "/icon", named after the package plus ".png".
        assertEquals(TestApps.app().getExternalFilesDir("/icon") + "/com.example.notes.png", notes.getIconPath());
        // decodeFile gives null for a missing or non-image file, so this checks that real bitmap
        // data was saved.
        assertNotNull(BitmapFactory.decodeFile(notes.getIconPath()));
    }
}
