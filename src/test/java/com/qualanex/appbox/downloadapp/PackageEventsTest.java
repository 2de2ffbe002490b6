/*
 * Drives package broadcasts through the app as the system would, then checks what the app list and
 * the icon folder show afterwards. setUp installs one user app, builds MainActivity, waits for the
 * first scan to be stored and opens the drawer row whose list the version checks read. broadcast
 * resolves the manifest receiver for a package intent, calls it, then starts the service that the
 * receiver requested and returns it. Each test installs or removes "com.example.newbie" in the
 * shadow package manager before its broadcast, so the app reads the new state when it handles the
 * broadcast.
 */
package com.qualanex.appbox.downloadapp;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.qualanex.appbox.MainActivity;
import com.qualanex.appbox.R;
import com.qualanex.appbox.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Package broadcasts reach AppListener, which starts UpdateService; the lists read what it stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PackageEventsTest {
    /**
     * Drawer row index that setUp opens; newbieVersion reads R.id.app_list, which is shown after
     * this row is opened.
     */
    static final int MOVABLE_APPS = 2;
    MainActivity activity;
    /**
     * File that the tests expect for the newbie package: its package name plus ".png", under the
     * activity's external "/icon" folder.
     */
    File icon;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity is built, so that the activity's first scan has an app;
        // the next line waits for that scan to be stored before the drawer is used.
        TestApps.installUser("com.example.alpha", "Alpha", 1000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.idleUntilScanStored();
        TestApps.openDrawerRow(activity, MOVABLE_APPS);
        icon = new File(activity.getExternalFilesDir("/icon"), "com.example.newbie.png");
    }

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    /**
     * Creates the newbie package with the given versionName and registers it again, so the package
     * manager reports that version; calling it with "1.0" and then "2.0" stands for an upgrade.
     */
    static PackageInfo installNewbie(String version) throws Exception {
        PackageInfo newbie = TestApps.install("com.example.newbie", "Newbie", 0, PackageInfo.INSTALL_LOCATION_AUTO,
                4000, TestApps.day(2025, 1, 1), TestApps.day(2025, 1, 1));
        newbie.versionName = version;
        shadowOf(TestApps.app().getPackageManager()).installPackage(newbie);
        return newbie;
    }

    // As the system does: the broadcast to each receiver that the manifest declares for it, then
    // the service that it asks for. (Robolectric's own delivery drops the filter's data scheme.)
    static UpdateService broadcast(String action) throws Exception {
        Intent broadcast = new Intent(action, Uri.parse("package:com.example.newbie"));
        List<ResolveInfo> receivers = TestApps.app().getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // Exactly one manifest receiver must match the "package:" data, or the test fails here
        // instead of never delivering the broadcast.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(TestApps.app(), broadcast);
        // The receiver's onReceive has to have started UpdateService; the started intent is
        // reused, so the service sees the same extras and action that the receiver gave it.
        Intent start = shadowOf(TestApps.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // create and then startCommand with start id 1, the order the system uses; the returned
        // service lets tests read its foreground notification.
        return Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
    }

    String newbieVersion() {
        List<String> names = TestApps.shown(activity, R.id.app_list, R.id.app_name);
        int row = names.indexOf("Newbie");
        // Matches the row by index across two columns, so the name list and the version list have
        // to come back in the same row order; null means Newbie is not shown.
        return row < 0 ? null : TestApps.shown(activity, R.id.app_list, R.id.version).get(row);
    }

    @Test
    public void anAddedPackageIsStoredWithItsIconAndANotificationOpensItsSettings() throws Exception {
        // Turned on before the broadcast, because the service reads the option while it handles
        // the added package.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notificationOption", true).apply();
        installNewbie("1.0");
        UpdateService service = broadcast(Intent.ACTION_PACKAGE_ADDED);
        // The list shows the versionName with a "v" prefix, so "1.0" appears as "v1.0".
        TestApps.idleUntil(() -> "v1.0".equals(newbieVersion()));
        TestApps.idleUntil(icon::exists);

        TestApps.idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("this app can be move to SD Card", shadowOf(notification).getContentText().toString());
        // The notification's tap target must be the system details screen for the newbie package.
        Intent settings = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.newbie", settings.getDataString());
    }

    @Test
    public void aReplacedPackageIsStoredAgainWithoutANotificationWhenTheOptionIsOff() throws Exception {
        installNewbie("1.0");
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        TestApps.idleUntil(() -> "v1.0".equals(newbieVersion()));
        installNewbie("2.0");
        UpdateService service = broadcast(Intent.ACTION_PACKAGE_REPLACED);
        TestApps.idleUntil(() -> "v2.0".equals(newbieVersion()));
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aPackageRemovedBeforeItsAddedWorkRunsIsLeftOut() throws Exception {
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Worker threads report failures only to the default handler, so it is swapped to collect
        // them; finally restores it even when an assertion fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            installNewbie("1.0");
            // Blocks the disk executor so that the work queued for the added package waits behind
            // the latch until the package is gone.
            CountDownLatch held = TestApps.hold(AppExecutor.getsInstance().diskIO());
            broadcast(Intent.ACTION_PACKAGE_ADDED);
            shadowOf(TestApps.app().getPackageManager()).removePackage("com.example.newbie");
            held.countDown();
            CountDownLatch done = new CountDownLatch(1);
            // A marker task queued after the released work; awaiting it waits until the disk
            // executor reaches it.
            AppExecutor.getsInstance().diskIO().execute(done::countDown);
            done.await();
            Thread.sleep(100); // a failed worker reports after its successor has started
            assertTrue(uncaught.toString(), uncaught.isEmpty());
            assertFalse(icon.exists());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aRemovedPackageLosesItsRowAndItsIcon() throws Exception {
        installNewbie("1.0");
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        // Waits for both the row and the icon, so the removal that follows acts on fully stored
        // state.
        TestApps.idleUntil(() -> newbieVersion() != null && icon.exists());
        // Removed from the package manager before the broadcast, in the order the system uses, so
        // the app no longer finds the package.
        shadowOf(TestApps.app().getPackageManager()).removePackage("com.example.newbie");
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        TestApps.idleUntil(() -> newbieVersion() == null && !icon.exists());
        assertFalse(icon.exists());
    }
}
