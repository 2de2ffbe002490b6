/*
 * Robolectric tests of MainActivity's start screen on a tall screen. They cover opening on user
 * apps and then switching to system apps once the first scan is stored, and a first load cut short
 * by a recreate and a stop. They also check the drawer rows and the home button, and that rows,
 * layout and title survive a recreate. The title and tapHome helpers read the toolbar and press
 * its navigation button the way a person would, since Robolectric draws no frames.
 */
package com.qualanex.appbox;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.qualanex.appbox.preference.AppBoxPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 2000dp height lets every installed app's row be laid out as a child, because TestApps.shown
 * reads only laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    @Test
    public void opensOnUserAppsAndReadsSystemAppsFromTheDatabase() throws Exception {
        TestApps.installUser("com.example.notes", "Notes", 3000);
        TestApps.installUser("com.example.maps", "Maps", 5000);
        TestApps.install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM,
                PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 10, TestApps.day(2020, 1, 1), TestApps.day(2020, 1, 1));
        // the database of an older schema, as an update finds it
        File older = TestApps.app().getDatabasePath("appData");
        // The databases folder may not exist yet, because nothing has opened a database before the
        // activity starts.
        older.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(older, null);
        // Writes SQLite's user_version, which an opener compares with its own schema version.
        database.setVersion(3);
        database.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The user list loads in the background, so the test waits for a row before checking the
        // others.
        TestApps.idleUntil(() -> TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Maps"));
        List<String> users = TestApps.shown(activity, R.id.app_list, R.id.app_name);
        assertTrue(users.contains("Notes"));
        assertFalse(users.contains("Clock"));
        // Once the first scan's rows are stored, the lists read the database, so switching to
        // system apps has to wait for this.
        TestApps.idleUntilScanStored();

        // Row 1 of the drawer is the system apps list: Clock appears in it and Notes does not.
        TestApps.openDrawerRow(activity, 1);
        TestApps.idleUntil(() -> TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Clock"));
        assertFalse(TestApps.shown(activity, R.id.app_list, R.id.app_name).contains("Notes"));
    }

    @Test
    public void aFirstLoadCutShortByTurningOrLeavingTheAppRunsAgain() throws Exception {
        TestApps.installUser("com.example.notes", "Notes", 3000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The recreate runs while AsyncTask's serial queue is held, so the first load's tasks are
        // still waiting when the activity stops; the queue is released only afterwards and the
        // activity is then restarted.
        TestApps.leaveWhileTasksWait(controller, () -> controller.setup().recreate());
        TestApps.idleUntil(() -> TestApps.shown(controller.get(), R.id.app_list, R.id.app_name).contains("Notes"));
        // After the repeated load, the refresh spinner must be off again.
        assertFalse(((SwipeRefreshLayout) controller.get().findViewById(R.id.siwpetoRefresh)).isRefreshing());
    }

    /**
     * Reads the Toolbar's own title, the text these tests compare against the screen names.
     */
    static CharSequence title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    // The toolbar's navigation button, as a person taps it.
    static void tapHome(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child of the Toolbar; every such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Robolectric draws no frames: advance the clock, then run the drawer's frame step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.drawer_layout).computeScroll();
        // Runs whatever the drawer's frame step posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerRowsOpenTheirScreensAndHomeOpensTheDrawerOrGoesBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The activity opens on the user apps list, and home then opens the drawer.
        assertEquals("User apps", title(activity));
        tapHome(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Rows 4 and 5 open Backups and APK files. On those screens home goes back to User apps
        // instead of opening the drawer.
        TestApps.openDrawerRow(activity, 4);
        assertEquals("Backups", title(activity));
        tapHome(activity);
        assertEquals("User apps", title(activity));

        TestApps.openDrawerRow(activity, 5);
        assertEquals("APK files", title(activity));
        tapHome(activity);
        assertEquals("User apps", title(activity));

        // Rows 2 and 3 switch the list in place. Row 6 starts the AppBoxPreference activity rather
        // than changing the title.
        TestApps.openDrawerRow(activity, 2);
        assertEquals("Movable apps", title(activity));
        TestApps.openDrawerRow(activity, 3);
        assertEquals("Apps on SD card", title(activity));
        TestApps.openDrawerRow(activity, 6);
        assertEquals(AppBoxPreference.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheDeviceKeepsTheRowsTheLayoutAndTheTitle() throws Exception {
        TestApps.installUser("com.example.notes", "Notes", 3000);
        TestApps.installUser("com.example.maps", "Maps", 5000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestApps.idleUntil(() -> TestApps.shown(controller.get(), R.id.app_list, R.id.app_name).contains("Notes"));
        // Waiting for the stored scan lets the recreated activity read the same rows from the
        // database.
        TestApps.idleUntilScanStored();
        List<String> rows = TestApps.shown(controller.get(), R.id.app_list, R.id.app_name);

        // recreate stands for turning the device: the activity is destroyed and built again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User apps", title(controller.get()));
        assertEquals(rows, TestApps.shown(controller.get(), R.id.app_list, R.id.app_name));
        // A tap on a row starts an activity for a result, with the app's label in the "name"
        // extra.
        TestApps.row(controller.get(), R.id.app_list, R.id.app_name, "Notes").performClick();
        assertEquals("Notes", TestApps.startedForResult(controller.get()).intent.getStringExtra("name"));

        // Changing layoutChoice while the activity is open must switch the open list to a
        // GridLayoutManager. The test waits for that and for the rows to be shown again.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("layoutChoice", "Grid").apply();
        TestApps.idleUntil(() -> ((RecyclerView) controller.get().findViewById(R.id.app_list)).getLayoutManager() instanceof GridLayoutManager
                && TestApps.shown(controller.get(), R.id.app_list, R.id.app_name).contains("Notes"));
        rows = TestApps.shown(controller.get(), R.id.app_list, R.id.app_name);
        // A second recreate checks that the grid layout survives a turn too.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User apps", title(controller.get()));
        assertTrue(((RecyclerView) controller.get().findViewById(R.id.app_list)).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(rows, TestApps.shown(controller.get(), R.id.app_list, R.id.app_name));
    }
}
