package com.qualanex.appbox;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualanex.appbox.downloadapp.UnInstallDialog;
import com.qualanex.appbox.sdapps.MoveToPhone;
import com.qualanex.appbox.sdapps.MoveToSDCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap, a long press or a swipe on an app list row, and the dialogs that they open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ActionsDialogTest {
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() throws Exception {
        TestApps.installUser("com.example.alpha", "Alpha", 1000);
        TestApps.installUser("com.example.zulu", "Zulu", 9000);
        // movable: it may live on external storage and is on internal storage
        TestApps.install("com.example.mover", "Mover", 0, PackageInfo.INSTALL_LOCATION_AUTO, 2000,
                TestApps.day(2022, 1, 1), TestApps.day(2022, 1, 1));
        TestApps.install("com.example.carded", "Carded", ApplicationInfo.FLAG_EXTERNAL_STORAGE,
                PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 3000, TestApps.day(2022, 1, 1), TestApps.day(2022, 1, 1));
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        for (String name : new String[]{"alpha", "zulu", "mover", "carded"}) {
            shadowOf(TestApps.app().getPackageManager()).setApplicationIcon("com.example." + name,
                    new BitmapDrawable(TestApps.app().getResources(), red));
        }
        launcher("com.example.alpha");
        launcher("com.example.mover");
        // the lists ask for it on start; granted, they start nothing else
        shadowOf(TestApps.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    static void launcher(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(TestApps.app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestApps.app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static MainActivity start(int drawerRow, String shows) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.idleUntil(() -> TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Zulu"));
        if (drawerRow != 0) {
            TestApps.idleUntilScanStored();
            TestApps.openDrawerRow(activity, drawerRow);
            TestApps.idleUntil(() -> TestApps.shown(activity, R.id.app_list, R.id.app_name).contains(shows));
        }
        return activity;
    }

    static View row(MainActivity activity, String name) {
        return TestApps.row(activity, R.id.app_list, R.id.app_name, name);
    }

    static <T extends Activity> T open(Class<T> dialog, Intent intent) {
        assertEquals(dialog.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(dialog, intent).setup().get();
        ImageView icon = activity.findViewById(R.id.dialog_activity_layoutimage);
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));
        return activity;
    }

    // A fresh dialog for each row, since the rows close it (MoveToSDCard's app info row aside).
    static Intent clickRow(Class<? extends ListActivity> dialog, Intent intent, int row) {
        ListActivity activity = Robolectric.buildActivity(dialog, intent).setup().get();
        activity.getListView().performItemClick(null, row, row);
        assertTrue(activity.isFinishing() || row == 5);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertRowsDoTheirJobs(Class<? extends ListActivity> dialog, Intent intent, boolean launches) throws Exception {
        String packageName = intent.getStringExtra("namePackage");
        ListActivity shown = open(dialog, intent);
        assertEquals(intent.getStringExtra("name"),
                ((TextView) shown.findViewById(R.id.dialog_activity_layoutTextView)).getText().toString());
        assertEquals(6, shown.getListAdapter().getCount());

        Intent started = clickRow(dialog, intent, 0);
        if (launches) {
            assertEquals(packageName + ".Main", started.getComponent().getClassName());
        } else {
            assertNull(started);
            assertEquals("This app can't be started", ShadowToast.getTextOfLatestToast());
        }

        Intent share = clickRow(dialog, intent, 2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", apk.getScheme());
        try (InputStream in = TestApps.app().getContentResolver().openInputStream(apk)) {
            assertEquals(new File(intent.getStringExtra("backUpPath")).length(), in.available());
        }

        Intent store = clickRow(dialog, intent, 3);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + packageName, store.getDataString());
        Intent link = clickRow(dialog, intent, 4);
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertEquals(STORE + packageName, link.getStringExtra(Intent.EXTRA_TEXT));
        Intent info = clickRow(dialog, intent, 5);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + packageName, info.getDataString());
    }

    // The backup row asks for storage access; a refusal copies nothing, a grant copies the APK.
    static void assertBacksUp(Class<? extends ListActivity> dialog, Intent intent) throws Exception {
        File backup = new File(Environment.getExternalStorageDirectory(), "AppBox_backUp/" + intent.getStringExtra("name") + ".apk");
        ListActivity refused = Robolectric.buildActivity(dialog, intent).setup().get();
        refused.getListView().performItemClick(null, 1, 1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(refused).getNextStartedActivity();
        refused.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.exists());

        shadowOf(TestApps.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListActivity granted = Robolectric.buildActivity(dialog, intent).setup().get();
        granted.getListView().performItemClick(null, 1, 1);
        TestApps.idleUntil(granted::isFinishing);
        assertEquals("Backup complete", ShadowToast.getTextOfLatestToast());
        assertEquals(new File(intent.getStringExtra("backUpPath")).length(), backup.length());
        for (Dialog progress : ShadowDialog.getShownDialogs()) {
            assertFalse(progress.isShowing());
        }
        shadowOf(TestApps.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void tapOpensTheActionsDialogWhoseRowsStartBackUpShareAndShowTheApp() throws Exception {
        MainActivity activity = start(0, "Zulu");
        row(activity, "Alpha").performClick();
        Intent alpha = TestApps.startedForResult(activity).intent;
        assertRowsDoTheirJobs(DialogActivity.class, alpha, true);
        assertBacksUp(DialogActivity.class, alpha);

        Intent zulu = TestApps.swipe(activity, R.id.app_list, row(activity, "Zulu"), ItemTouchHelper.RIGHT).intent;
        assertEquals("com.example.zulu", zulu.getStringExtra("namePackage"));
        assertRowsDoTheirJobs(DialogActivity.class, zulu, false);
    }

    @Test
    public void movableAndSdCardAppsOpenTheirOwnActionsDialogs() throws Exception {
        MainActivity activity = start(2, "Mover");
        assertFalse(TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Alpha"));
        row(activity, "Mover").performClick();
        Intent mover = TestApps.startedForResult(activity).intent;
        assertRowsDoTheirJobs(MoveToPhone.class, mover, true);
        assertBacksUp(MoveToPhone.class, mover);

        TestApps.openDrawerRow(activity, 3);
        TestApps.idleUntil(() -> TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Carded"));
        Intent carded = TestApps.swipe(activity, R.id.app_list, row(activity, "Carded"), ItemTouchHelper.RIGHT).intent;
        assertRowsDoTheirJobs(MoveToSDCard.class, carded, false);
        assertBacksUp(MoveToSDCard.class, carded);
    }

    @Test
    public void longPressOrLeftSwipeAsksToUninstallAndAnUninstallRemovesTheRow() throws Exception {
        MainActivity activity = start(0, "Zulu");
        TestApps.tap(activity, R.id.sort_name); // Z to A: Zulu is the first row, others follow
        row(activity, "Zulu").performLongClick();
        ShadowActivity.IntentForResult request = TestApps.startedForResult(activity);
        UnInstallDialog cancelled = open(UnInstallDialog.class, request.intent);
        assertEquals(" Zulu will be uninstalled.",
                ((TextView) cancelled.findViewById(R.id.uninstall_dialog_layoutTextView)).getText().toString());
        ((Button) cancelled.findViewById(R.id.uninstall_dialog_layoutButtoncancel)).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        UnInstallDialog confirmed = open(UnInstallDialog.class, request.intent);
        ((Button) confirmed.findViewById(R.id.uninstall_dialog_layoutButtonok)).performClick();
        Intent uninstall = shadowOf(confirmed).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.zulu", uninstall.getDataString());
        assertTrue((uninstall.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // the uninstaller's answer reaches the list through the forwarded result
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        TestApps.idleUntil(() -> !TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Zulu"));
        assertTrue(TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Alpha"));
        assertEquals(View.GONE, activity.findViewById(R.id.emtpy_filterText).getVisibility());

        Intent alpha = TestApps.swipe(activity, R.id.app_list, row(activity, "Alpha"), ItemTouchHelper.LEFT).intent;
        assertEquals(UnInstallDialog.class.getName(), alpha.getComponent().getClassName());
        assertEquals("com.example.alpha", alpha.getStringExtra("namePackage"));
    }
}
