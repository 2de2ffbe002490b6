package com.qualanex.appbox;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualanex.appbox.downloadapp.AppDatabase;
import com.qualanex.appbox.downloadapp.AppListActivityFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installed packages with real APK files, APKs that aapt builds, waiting for background work,
 * and the process-wide singletons that each test starts without.
 */
public final class TestApps {
    private TestApps() {
    }

    /**
     * Public folders under external storage, as on a device. Robolectric's own puts them under
     * another folder, and takes "/AppBox_backUp/" for a path from the file system's root. Its
     * app files folders (a null type) stay as they are.
     */
    @Implements(Environment.class)
    public static class DeviceEnvironment extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return type == null ? ShadowEnvironment.getExternalStoragePublicDirectory(null)
                    : new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Noon of a local day, so that its yyyy/MM/dd text is that day.
     */
    public static long day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, 12, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Installs a package whose sourceDir is a real file of the given size.
     */
    public static PackageInfo install(String packageName, String label, int flags, int installLocation,
                                      int size, long installed, long updated) throws IOException {
        File apk = new File(app().getCacheDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1." + size;
        info.firstInstallTime = installed;
        info.lastUpdateTime = updated;
        info.installLocation = installLocation;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    public static PackageInfo installUser(String packageName, String label, int size) throws IOException {
        return install(packageName, label, 0, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, size,
                day(2023, 1, 15), day(2024, 2, 20));
    }

    public static File buildApk(File out, String packageName, String label, String version) throws Exception {
        return buildApk(out, packageName, label, version, true);
    }

    /**
     * Builds an APK with aapt: the manifest's package, label and version, and a PNG icon or none
     * (the system's adaptive icon then stands for it).
     */
    public static File buildApk(File out, String packageName, String label, String version, boolean pngIcon) throws Exception {
        File work = new File(app().getCacheDir(), "apk-" + packageName + "-" + version);
        File drawable = new File(work, "res/drawable");
        assertTrue(drawable.mkdirs());
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(drawable, "icon.png").toPath());
        File manifest = new File(work, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionName=\"" + version + "\">"
                + "<application android:label=\"" + label + "\"" + (pngIcon ? " android:icon=\"@drawable/icon\"" : "")
                + "/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        out.getParentFile().mkdirs();
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-S", new File(work, "res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", out.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return out;
    }

    /**
     * The texts of one view in each row that the list shows, top to bottom.
     */
    public static List<String> shown(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * The row of the list that shows this text.
     */
    public static View row(Activity activity, int listId, int textId, String text) {
        int row = shown(activity, listId, textId).indexOf(text);
        assertTrue(text + " not shown", row >= 0);
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(row);
    }

    /**
     * Taps a button and lets the list lay its rows out again.
     */
    public static void tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits until the first package scan's rows are in the database, from when on the lists
     * read it.
     */
    public static void idleUntilScanStored() throws Exception {
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app())
                .getBoolean(AppListActivityFragment.isFirstTimeLaunch, false));
    }

    /**
     * Taps a row of the start screen's drawer.
     */
    public static void openDrawerRow(Activity activity, int row) {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the activity started for a result; the plain record of that start is dropped.
     */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Swipes a row of the list as its ItemTouchHelper reports a finished swipe.
     */
    public static ShadowActivity.IntentForResult swipe(Activity activity, int listId, View row, int direction) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.getChildViewHolder(row), direction);
            }
        }
        return startedForResult(activity);
    }

    /**
     * Runs the main looper until the condition holds; AsyncTask, Room, Glide and the disk
     * executor work on threads of their own.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps a serial executor busy until the latch is counted down, so that work queued on it
     * meanwhile waits.
     */
    public static CountDownLatch hold(Executor executor) {
        CountDownLatch held = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return held;
    }

    /**
     * Runs the steps while AsyncTask's queue is held, so that the tasks they start wait, and
     * stops the activity; then lets the queue go and, as after a while away, starts it again.
     */
    public static void leaveWhileTasksWait(ActivityController<?> controller, Runnable steps) throws Exception {
        CountDownLatch held = hold(AsyncTask.SERIAL_EXECUTOR);
        try {
            steps.run();
            controller.pause().stop();
        } finally {
            held.countDown();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
    }

    /**
     * Drops the database and Glide singletons, which would outlive this test's application.
     */
    public static void reset() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) {
            database.close();
            field.set(null, null);
        }
        Glide.tearDown();
    }
}
