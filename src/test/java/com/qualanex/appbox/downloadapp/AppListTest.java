/*
 * Drives the start screen's user apps list with two installed apps, Alpha and Zulu. They differ in
 * size, install date and update date, so each sort button has an order to prove. Tests set
 * preferences through share, then start MainActivity and wait until both rows show. They check the
 * sort buttons, the search box and its empty-result text, and each layout setting with the saved
 * icon. They also check the RAM text and bar fed from the shadow ActivityManager's memory figures.
 */
package com.qualanex.appbox.downloadapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lists of the start screen: sort, search, layouts, and the RAM figures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppListTest {
    /**
     * The app's default preferences; the tests write sortChoice and layoutChoice here, before the
     * activity starts or while it is open.
     */
    SharedPreferences share;

    @Before
    public void setUp() throws Exception {
        share = PreferenceManager.getDefaultSharedPreferences(TestApps.app());
        // Flags 0 make both user apps. Alpha has 1000 bytes, was installed 2021/03/01 and updated
        // 2024/05/01; Zulu has 9000 bytes, was installed 2022/06/01 and updated 2023/01/01, so the
        // update order is the opposite of the install order.
        TestApps.install("com.example.alpha", "Alpha", 0, 0, 1000, TestApps.day(2021, 3, 1), TestApps.day(2024, 5, 1));
        TestApps.install("com.example.zulu", "Zulu", 0, 0, 9000, TestApps.day(2022, 6, 1), TestApps.day(2023, 1, 1));
    }

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    static MainActivity startOnUserApps() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows load in the background; the list counts as ready once both test apps are shown.
        TestApps.idleUntil(() -> order(activity).size() == 2);
        return activity;
    }

    // Alpha and Zulu in the order the list shows them; the app itself is listed too.
    static List<String> order(MainActivity activity) {
        List<String> names = new ArrayList<>(TestApps.shown(activity, R.id.app_list, R.id.app_name));
        // retainAll drops every other row, keeping Alpha and Zulu in their shown order.
        names.retainAll(Arrays.asList("Alpha", "Zulu"));
        return names;
    }

    static List<String> tap(MainActivity activity, int button) {
        // TestApps.tap clicks the button and gives the looper 100 ms to lay out the new order.
        TestApps.tap(activity, button);
        return order(activity);
    }

    @Test
    public void sortSettingGivesTheFirstOrderAndEachButtonSortsThenReverses() throws Exception {
        // With sortChoice "Name", the list must open sorted A to Z.
        share.edit().putString("sortChoice", "Name").apply();
        MainActivity activity = startOnUserApps();
        List<String> az = Arrays.asList("Alpha", "Zulu");
        List<String> za = Arrays.asList("Zulu", "Alpha");
        assertEquals(az, order(activity));

        // The first tap sorts by size, 1000 before 9000, and the second tap reverses it.
        assertEquals("smallest first", az, tap(activity, R.id.sort_size));
        assertEquals(za, tap(activity, R.id.sort_size));
        assertEquals("Z to A", za, tap(activity, R.id.sort_name));
        assertEquals(az, tap(activity, R.id.sort_name));
        assertEquals("oldest install first", az, tap(activity, R.id.sort_install_date));
        assertEquals(za, tap(activity, R.id.sort_install_date));
        // Oldest update first puts Zulu (2023/01/01) before Alpha (2024/05/01).
        assertEquals("oldest update first", za, tap(activity, R.id.sort_update_date));
        assertEquals(az, tap(activity, R.id.sort_update_date));
    }

    @Test
    public void searchFiltersByNamePackageAndDateAndAnEmptyQueryBringsAllBack() throws Exception {
        MainActivity activity = startOnUserApps();
        SearchView search = activity.findViewById(R.id.search);
        // This view must be visible only when the filter leaves no rows.
        View nothingToShow = activity.findViewById(R.id.emtpy_filterText);

        // Zulu is first of the size-sorted list, and Alpha's name doesn't hold the query
        search.setQuery("ZU", false);
        TestApps.idleUntil(() -> order(activity).equals(Arrays.asList("Zulu")));
        assertEquals(View.GONE, nothingToShow.getVisibility());
        search.setQuery("com.example.alpha", false);
        TestApps.idleUntil(() -> order(activity).equals(Arrays.asList("Alpha")));
        assertEquals(View.GONE, nothingToShow.getVisibility());
        // Matches Zulu's install date text 2022/06/01, not Alpha's 2021/03/01.
        search.setQuery("2022/06", false);
        TestApps.idleUntil(() -> order(activity).equals(Arrays.asList("Zulu")));
        search.setQuery("xyz", false);
        TestApps.idleUntil(() -> TestApps.shown(activity, R.id.app_list, R.id.app_name).isEmpty());
        assertEquals(View.VISIBLE, nothingToShow.getVisibility());
        // An empty query restores the full list.
        search.setQuery("", false);
        TestApps.idleUntil(() -> order(activity).size() == 2);
    }

    // The first row showing Alpha, once Glide has put the icon that Ref saved into it.
    static RecyclerView.ViewHolder alphaRow(MainActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.app_list);
        // A one-element array lets the polling lambda hand the row back.
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        TestApps.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.app_name);
                ImageView icon = list.getChildAt(i).findViewById(R.id.app_icon);
                if (name.getText().toString().equals("Alpha") && icon.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED) {
                    row[0] = list.getChildViewHolder(list.getChildAt(i));
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void eachLayoutSettingShowsNameAndSavedIconAndAChangeRebuildsTheOpenList() throws Exception {
        // The shadow package manager returns this red bitmap as Alpha's icon, so the icon file
        // that gets saved is red.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(TestApps.app().getPackageManager()).setApplicationIcon("com.example.alpha",
                new BitmapDrawable(TestApps.app().getResources(), red));
        MainActivity activity = startOnUserApps();
        RecyclerView list = activity.findViewById(R.id.app_list);

        View row = alphaRow(activity).itemView;
        // The default layout shows the install date as yyyy/MM/dd and the size in bytes, here
        // "1000 B".
        assertEquals("2021/03/01", ((TextView) row.findViewById(R.id.install_date)).getText().toString());
        assertEquals("1000 B", ((TextView) row.findViewById(R.id.apk_size)).getText().toString());
        assertFalse(row instanceof CardView);
        // Layout changes are made only after the scan is stored, so the rebuilt list has rows to
        // read.
        TestApps.idleUntilScanStored();

        share.edit().putString("layoutChoice", "Grid").apply();
        TestApps.idleUntil(() -> list.getLayoutManager() instanceof GridLayoutManager);
        row = alphaRow(activity).itemView;
        // Grid rows have no install_date view, so findViewById gives null.
        assertNull(row.findViewById(R.id.install_date));
        assertFalse(row instanceof CardView);

        // "Grid With Card" keeps the grid but wraps each row in a CardView.
        share.edit().putString("layoutChoice", "Grid With Card").apply();
        TestApps.idleUntil(() -> alphaRow(activity).itemView instanceof CardView);
        assertNull(alphaRow(activity).itemView.findViewById(R.id.install_date));

        // "Detail list With Card" returns to a non-grid list of CardView rows, whose version text
        // is "v" plus versionName "1.1000".
        share.edit().putString("layoutChoice", "Detail list With Card").apply();
        TestApps.idleUntil(() -> alphaRow(activity).itemView instanceof CardView
                && !(list.getLayoutManager() instanceof GridLayoutManager));
        assertEquals("v1.1000", ((TextView) alphaRow(activity).itemView.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void ramTextAndBarShowTotalAndUsedMemory() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB free give 3 GiB used, and 3/4 makes the bar's 75.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) TestApps.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity activity = startOnUserApps();
        // Advances the main looper one second so that delayed work filling the RAM views runs.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Total RAM: 4.00 GiB,  Used: 3.00 GiB",
                ((TextView) activity.findViewById(R.id.ramText)).getText().toString());
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.ramProgressBar)).getProgress());
    }
}
