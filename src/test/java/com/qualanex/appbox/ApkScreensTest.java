package com.qualanex.appbox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualanex.appbox.backapp.BackUpDialogActivity;
import com.qualanex.appbox.backapp.DeleteBackUpPackageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Backups screen (AppBox_backUp/) and the APK files screen (the "path" folder, Download by
 * default), opened from the start screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ApkScreensTest {
    static final int BACKUPS = 4, APK_FILES = 5;
    File storage, alpha, beta;

    @Before
    public void setUp() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        alpha = TestApps.buildApk(new File(storage, "AppBox_backUp/Alpha.apk"), "com.example.alpha", "Alpha", "2.0");
        beta = TestApps.buildApk(new File(storage, "AppBox_backUp/Beta.apk"), "com.example.beta", "Beta", "10.20.30.40.50");
        alpha.setLastModified(TestApps.day(2024, 1, 2));
        beta.setLastModified(TestApps.day(2023, 5, 6));
        copy(alpha, new File(storage, "Download/Alpha.apk"));
        copy(beta, new File(storage, "Download/sub/Beta.apk"));
        copy(alpha, new File(storage, "Other/Gamma.apk"));
        for (String notAnApk : new String[]{"AppBox_backUp/broken.apk", "Download/broken.apk", "Download/readme.txt"}) {
            Files.write(new File(storage, notAnApk).toPath(), "not an APK".getBytes());
        }
        // the installed mark goes by label; Robolectric would take an installed package's
        // resources for an archive of the same package, so this one has a package of its own
        TestApps.installUser("com.example.alpha.installed", "Alpha", 100);
        shadowOf(TestApps.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
        to.setLastModified(from.lastModified());
    }

    static MainActivity open(int drawerRow) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.openDrawerRow(activity, drawerRow);
        return activity;
    }

    static List<String> names(MainActivity activity) {
        return TestApps.shown(activity, R.id.backup_app_list, R.id.appNameTextView);
    }

    static View row(MainActivity activity, String name) {
        return TestApps.row(activity, R.id.backup_app_list, R.id.appNameTextView, name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void backupsListEachBackupWithItsDetailsAndTheInstalledMark() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        MainActivity activity = open(BACKUPS);
        TestApps.idleUntil(() -> names(activity).size() == 2);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("Beta", "Alpha"), names(activity));
        View row = row(activity, "Alpha");
        assertEquals("v 2.0", text(row, R.id.appVersionTextView));
        assertEquals("2024/01/02", text(row, R.id.appbackupDateTextView));
        assertEquals(String.format("%.1f KiB", alpha.length() / 1024.0), text(row, R.id.appSizeTextView));
        assertEquals("installed", text(row, R.id.appStatusTextView));
        assertEquals("", text(row(activity, "Beta"), R.id.appStatusTextView));
        assertTrue(((ImageView) row.findViewById(R.id.iconApp)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, activity.findViewById(R.id.app_backup_layoutTextViewempty).getVisibility());
        // 4096-byte blocks: 1000 in all, 250 available
        assertEquals("Total storage: 3.9 MiB,  Used: 2.9 MiB", text(activity.getWindow().getDecorView(), R.id.storageText));
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.storageProgressBar)).getProgress());
    }

    @Test
    public void anEmptyBackupFolderShowsTheEmptyText() throws Exception {
        for (File file : new File(storage, "AppBox_backUp").listFiles()) {
            assertTrue(file.delete());
        }
        MainActivity activity = open(BACKUPS);
        TestApps.idleUntil(() -> activity.findViewById(R.id.app_backup_layoutTextViewempty).getVisibility() == View.VISIBLE);
        assertTrue(names(activity).isEmpty());
    }

    @Test
    public void aBackupMadeFromAnAppListShowsUpInBackups() throws Exception {
        File installed = new File(TestApps.installUser("com.example.gamma", "Gamma", 1).applicationInfo.sourceDir);
        TestApps.buildApk(installed, "com.example.gamma", "Gamma", "3.0");
        shadowOf(TestApps.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.idleUntil(() -> TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Gamma"));
        TestApps.row(activity, R.id.app_list, R.id.app_name, "Gamma").performClick();
        Intent actions = TestApps.startedForResult(activity).intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, actions).setup().get();
        dialog.getListView().performItemClick(null, 1, 1);
        TestApps.idleUntil(dialog::isFinishing);

        TestApps.openDrawerRow(activity, BACKUPS);
        TestApps.idleUntil(() -> names(activity).size() == 3);
        assertEquals("installed", text(row(activity, "Gamma"), R.id.appStatusTextView));
    }

    @Test
    public void apkFilesScanThePathFolderAndItsSubfoldersForParseableApks() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        TestApps.buildApk(new File(storage, "Download/Delta.apk"), "com.example.delta", "Delta", "1", false);
        MainActivity activity = open(APK_FILES);
        TestApps.idleUntil(() -> names(activity).size() == 3);
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("Beta", "Alpha", "Delta"), names(activity));
        TestApps.idleUntil(() -> ((ImageView) row(activity, "Delta").findViewById(R.id.iconApp)).getDrawable() instanceof BitmapDrawable);
        assertEquals("installed", text(row(activity, "Alpha"), R.id.appStatusTextView));
        assertEquals("2023/05/06", text(row(activity, "Beta"), R.id.appbackupDateTextView));
        TestApps.idleUntil(() -> ((ImageView) row(activity, "Beta").findViewById(R.id.iconApp)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, activity.findViewById(R.id.apk_file_layoutTextViewempty).getVisibility());
        assertEquals("Total storage: 3.9 MiB,  Used: 2.9 MiB", text(activity.getWindow().getDecorView(), R.id.storageText));
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.storageProgressBar)).getProgress());
    }

    static List<String> tap(MainActivity activity, int button) {
        TestApps.tap(activity, button);
        return names(activity);
    }

    // "Nothing to show" under the list; APK files has no such text
    static int nothingToShow(MainActivity activity) {
        View text = activity.findViewById(R.id.emtpy_filterText);
        return text == null ? View.GONE : text.getVisibility();
    }

    @Test
    public void bothScreensSortAndSearch() throws Exception {
        List<String> ab = Arrays.asList("Alpha", "Beta");
        List<String> ba = Arrays.asList("Beta", "Alpha");
        for (int screen : new int[]{BACKUPS, APK_FILES}) {
            MainActivity activity = open(screen);
            TestApps.idleUntil(() -> names(activity).size() == 2);
            assertEquals("smallest first", ab, tap(activity, R.id.sort_size));
            assertEquals(ba, tap(activity, R.id.sort_size));
            assertEquals("Z to A", ba, tap(activity, R.id.sort_name));
            assertEquals(ab, tap(activity, R.id.sort_name));
            assertEquals("oldest first", ba, tap(activity, R.id.sort_update_date));
            assertEquals(ab, tap(activity, R.id.sort_update_date));

            // a filter that shrinks the list after the second row was bound, before its icon loads
            RecyclerView list = activity.findViewById(R.id.backup_app_list);
            shadowOf(Looper.getMainLooper()).idle();
            list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 1);
            ((Filterable) list.getAdapter()).getFilter().filter("alp");
            shadowOf(Looper.getMainLooper()).idle();

            SearchView search = activity.findViewById(R.id.search);
            search.setQuery("alp", false);
            TestApps.idleUntil(() -> names(activity).equals(Arrays.asList("Alpha")));
            assertEquals(View.GONE, nothingToShow(activity));
            search.setQuery("xyz", false);
            TestApps.idleUntil(() -> names(activity).isEmpty());
            assertEquals(screen == BACKUPS ? View.VISIBLE : View.GONE, nothingToShow(activity));
            search.setQuery("BET", false);
            TestApps.idleUntil(() -> names(activity).equals(Arrays.asList("Beta")));
            row(activity, "Beta").performClick();
            assertEquals("Beta", TestApps.startedForResult(activity).intent.getStringExtra("name"));
            search.setQuery("", false);
            TestApps.idleUntil(() -> names(activity).size() == 2);
            TestApps.reset();
        }
    }

    @Test
    public void leavingTheAppDuringAScanAndComingBackListsEveryFile() throws Exception {
        for (int screen : new int[]{BACKUPS, APK_FILES}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            TestApps.leaveWhileTasksWait(controller, () -> TestApps.openDrawerRow(controller.get(), screen));
            SwipeRefreshLayout spinner = controller.get().findViewById(R.id.siwpetoRefresh);
            TestApps.idleUntil(() -> names(controller.get()).size() == 2 && !spinner.isRefreshing());
            TestApps.reset();
        }
    }

    static Intent clickRow(Intent intent, int row) {
        BackUpDialogActivity dialog = Robolectric.buildActivity(BackUpDialogActivity.class, intent).setup().get();
        dialog.getListView().performItemClick(null, row, row);
        assertTrue(dialog.isFinishing());
        return shadowOf(dialog).getNextStartedActivity();
    }

    @Test
    public void bothScreensOpenTheFileActionsAndDeleteOnConfirmation() throws Exception {
        for (int screen : new int[]{BACKUPS, APK_FILES}) {
            MainActivity activity = open(screen);
            TestApps.idleUntil(() -> names(activity).size() == 2);
            row(activity, "Beta").performClick();
            ShadowActivity.IntentForResult tapped = TestApps.startedForResult(activity);
            String path = tapped.intent.getStringExtra("backUpPath");
            BackUpDialogActivity shown = Robolectric.buildActivity(BackUpDialogActivity.class, tapped.intent).setup().get();
            assertEquals("Beta", text(shown.getWindow().getDecorView(), R.id.dialog_activity_layoutTextView));
            assertNotNull(((ImageView) shown.findViewById(R.id.dialog_activity_layoutimage)).getDrawable());

            Intent share = clickRow(tapped.intent, 0);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            try (InputStream in = TestApps.app().getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
                assertEquals(new File(path).length(), in.available());
            }
            Intent install = clickRow(tapped.intent, 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            try (InputStream in = TestApps.app().getContentResolver().openInputStream(install.getData())) {
                assertEquals(new File(path).length(), in.available());
            }
            assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Intent store = clickRow(tapped.intent, 2);
            assertEquals("https://play.google.com/store/apps/details?id=com.example.beta", store.getDataString());
            // the installer's answer, forwarded to the list, marks the row installed
            shadowOf(activity).receiveResult(tapped.intent, Activity.RESULT_OK, null);
            TestApps.idleUntil(() -> text(row(activity, "Beta"), R.id.appStatusTextView).equals("installed"));
            assertEquals("Beta", TestApps.swipe(activity, R.id.backup_app_list, row(activity, "Beta"), ItemTouchHelper.RIGHT).intent.getStringExtra("name"));

            ShadowActivity.IntentForResult delete = TestApps.swipe(activity, R.id.backup_app_list, row(activity, "Alpha"), ItemTouchHelper.LEFT);
            DeleteBackUpPackageDialog kept = Robolectric.buildActivity(DeleteBackUpPackageDialog.class, delete.intent).setup().get();
            assertEquals(" Alpha will be deleted.", text(kept.getWindow().getDecorView(), R.id.uninstall_dialog_layoutTextView));
            ((Button) kept.findViewById(R.id.uninstall_dialog_layoutButtoncancel)).performClick();
            shadowOf(activity).receiveResult(delete.intent, shadowOf(kept).getResultCode(), null);
            shadowOf(activity.getMainLooper()).idle();
            String alphaPath = delete.intent.getStringExtra("nameDeletePackage");
            assertTrue(new File(alphaPath).exists());
            assertEquals(2, names(activity).size());

            // deleted from a search that shows it alone
            SearchView search = activity.findViewById(R.id.search);
            search.setQuery("alp", false);
            TestApps.idleUntil(() -> names(activity).equals(Arrays.asList("Alpha")));
            delete = TestApps.swipe(activity, R.id.backup_app_list, row(activity, "Alpha"), ItemTouchHelper.LEFT);
            assertEquals(alphaPath, delete.intent.getStringExtra("nameDeletePackage"));
            DeleteBackUpPackageDialog confirmed = Robolectric.buildActivity(DeleteBackUpPackageDialog.class, delete.intent).setup().get();
            ((Button) confirmed.findViewById(R.id.uninstall_dialog_layoutButtonok)).performClick();
            assertTrue(confirmed.isFinishing());
            shadowOf(activity).receiveResult(delete.intent, shadowOf(confirmed).getResultCode(), null);
            search.setQuery("", false);
            TestApps.idleUntil(() -> names(activity).equals(Arrays.asList("Beta")));
            assertFalse(new File(alphaPath).exists());
            TestApps.reset();
        }
    }
}
