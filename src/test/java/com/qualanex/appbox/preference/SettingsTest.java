/*
 * Drives the Settings screen opened from the drawer and checks that each setting reaches the
 * screen that uses it. openSettings catches the activity that the drawer row starts and builds it
 * from that intent; click finds a preference row by key and taps it, and choose adds a tap on the
 * matching dialog choice. rows reads the texts of a list's attached child views, so the h2000dp
 * qualifier gives a screen tall enough to lay every row out. After a setting changes, the tests
 * build or reopen the screen that reads it and check the visible result.
 */
package com.qualanex.appbox.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualanex.appbox.MainActivity;
import com.qualanex.appbox.R;
import com.qualanex.appbox.TestApps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's Settings and the folder chooser that its "path" opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        TestApps.reset();
    }

    static AppBoxPreference openSettings(MainActivity activity) {
        // Drawer row 6 has to start AppBoxPreference; it is then built from that same intent, so
        // it gets any extras the drawer put in.
        TestApps.openDrawerRow(activity, 6);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppBoxPreference.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(AppBoxPreference.class, settings).setup().get();
    }

    static void click(AppBoxPreference settings, String key) {
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares keys from the root adapter's items; with no match nothing is clicked, and a
            // key found on several rows clicks each of them.
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
    }

    // A list setting: its row opens a dialog of choices, and a tap on one takes it.
    static void choose(AppBoxPreference settings, String key, String value) {
        click(settings, key);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (value.equals(choices.getItemAtPosition(i).toString())) {
                choices.performItemClick(null, i, i);
            }
        }
        // the preference posts this to the dialog's window, which Robolectric never attaches
        dialog.dismiss();
        // Runs the work the choice posted to the main looper, so the stored value and summary are
        // updated before the caller reads them.
        shadowOf(settings.getMainLooper()).idle();
    }

    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only child views are read, so rows that are not laid out are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void settingsShowTheVersionAndContactSendsAMailToItsAddress() throws Exception {
        AppBoxPreference settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("1.0", settings.findPreference("appVersion").getSummary());
        click(settings, "contactme");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to whatever address the contact row shows as its summary.
        assertEquals("mailto:" + settings.findPreference("contactme").getSummary(), mail.getDataString());
        assertEquals("AppBox", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pathOpensTheFolderChooserWhoseFolderIsStoredShownAndScanned() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // ".hidden" is expected to be left out of the chooser, and the names differ in case to
        // test the sort order.
        for (String folder : new String[]{"Zeta", "alpha", ".hidden", "Apks/inner"}) {
            assertTrue(new File(storage, folder).mkdirs());
        }
        TestApps.buildApk(new File(storage, "Apks/One.apk"), "com.example.one", "One", "1.0");
        TestApps.buildApk(new File(storage, "Download/Two.apk"), "com.example.two", "Two", "1.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppBoxPreference settings = openSettings(activity);
        click(settings, "path");
        ShadowActivity.IntentForResult chooserRequest = TestApps.startedForResult(settings);
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, chooserRequest.intent).setup().get();

        ListView folders = chooser.findViewById(R.id.file_chooserListView);
        List<String> names = rows(folders, R.id.TextView01);
        // Sorted without regard to case, dot folders omitted, and Download created by the second
        // buildApk call.
        assertEquals(Arrays.asList("alpha", "Apks", "Download", "Zeta"), names);
        // Apks holds the folder "inner" and One.apk, so it counts two items, though only "inner"
        // is listed after it is opened.
        assertEquals("2 items", rows(folders, R.id.TextView02).get(1));
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        shadowOf(chooser.getMainLooper()).idle();
        // Inside a folder, the first row "..." with the text "Up" leads back; files are not
        // listed.
        assertEquals(Arrays.asList("...", "inner"), rows(folders, R.id.TextView01));
        assertEquals("Up", rows(folders, R.id.TextView02).get(0));

        chooser.findViewById(R.id.file_chooserButton).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chooser's result is handed back by hand, as no real activity stack delivers it.
        shadowOf(settings).receiveResult(chooserRequest.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Apks", settings.findPreference("path").getSummary());

        TestApps.openDrawerRow(activity, 5);
        // Drawer row 5 lists APKs only from the chosen Apks folder, so Two.apk under Download must
        // not appear.
        TestApps.idleUntil(() -> TestApps.shown(activity, R.id.backup_app_list, R.id.appNameTextView).equals(Arrays.asList("One")));
    }

    @Test
    public void listSettingsAndTheCheckBoxAreTakenByTheScreensThatReadThem() throws Exception {
        // Zulu is installed before Alpha, so that sorting by name has to reverse the install
        // order.
        TestApps.installUser("com.example.zulu", "Zulu", 9000);
        TestApps.installUser("com.example.alpha", "Alpha", 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppBoxPreference settings = openSettings(activity);
        choose(settings, "sortChoice", "Name");
        choose(settings, "layoutChoice", "Grid");
        click(settings, "notificationOption");
        assertEquals("Name", settings.findPreference("sortChoice").getSummary());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("notificationOption", false));

        // A new activity is built so that it reads the stored sort and layout choices when it is
        // created.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.idleUntil(() -> TestApps.shown(again, R.id.app_list, R.id.app_name).containsAll(Arrays.asList("Alpha", "Zulu")));
        List<String> names = TestApps.shown(again, R.id.app_list, R.id.app_name);
        assertTrue(names.indexOf("Alpha") < names.indexOf("Zulu"));
        assertTrue(((RecyclerView) again.findViewById(R.id.app_list)).getLayoutManager() instanceof GridLayoutManager);
    }
}
