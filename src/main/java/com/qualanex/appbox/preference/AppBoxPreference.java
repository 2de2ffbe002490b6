/*
 * Settings screen built from an XML preference resource, showing this app's version name, a
 * contact entry that opens an email composer, and the search folder. Tapping the folder entry
 * launches FileChooser, and the returned "pathExtra" becomes the entry's summary. FileChooser
 * writes the "path" preference itself, so this screen only displays it.
 */
package com.qualanex.appbox.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.qualanex.appbox.Const;
import com.qualanex.appbox.R;

@SuppressWarnings("deprecation")
public class AppBoxPreference extends PreferenceActivity {

    SharedPreferences share;
    Preference appVersion, contactMe, pathText;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // The keys "path", "appVersion" and "contactme" looked up below must exist in this
        // resource, or findPreference returns null.
        addPreferencesFromResource(R.xml.appbo_preferences);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        pathText = findPreference("path");
        appVersion = findPreference("appVersion");
        contactMe = findPreference("contactme");

        try {
            // Version of this app's own package; if the lookup fails the summary keeps whatever
            // the XML set.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersion.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        contactMe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The preference's summary text is placed after "mailto:", so the summary must
                // hold a bare email address.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactMe.getSummary()));
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(email);

                return true;
            }
        });

        // Shows the stored folder, or an empty string before any choice.
        pathText.setSummary(share.getString("path", ""));
        pathText.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent in = new Intent(AppBoxPreference.this, FileChooser.class);
                // This request code is what onActivityResult checks before using the result.
                startActivityForResult(in, Const.EXTRA_SEARCH_PATH);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String pathExtra = null;
        // Pressing back in FileChooser gives null data, so the summary stays as it was.
        if (data != null) {
              pathExtra = data.getStringExtra("pathExtra");
            if (requestCode == Const.EXTRA_SEARCH_PATH && resultCode == RESULT_OK) {
                pathText.setSummary(pathExtra);
            }
        }
    }
}
