/*
 * Confirmation activity for deleting one backup APK. It shows the archive's icon and a line built
 * from the "name" extra and a delete_text resource. OK writes the "pos" extra to default
 * SharedPreferences under "deletePackage". If the file at "nameDeletePackage" exists, OK then sets
 * RESULT_OK and deletes the file. Cancel only finishes. The caller can rely on RESULT_OK and the
 * stored position to tell which entry went.
 */
package com.qualanex.appbox.backapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualanex.appbox.R;

import java.io.File;
import java.io.IOException;

public class DeleteBackUpPackageDialog extends Activity {

    SharedPreferences share;
    ImageView im;
    TextView noteText;
    Button okBut, canBut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall_dialog_layout);
        share =  PreferenceManager.getDefaultSharedPreferences(this);
        noteText = findViewById(R.id.uninstall_dialog_layoutTextView);
        okBut = findViewById(R.id.uninstall_dialog_layoutButtonok);
        canBut = findViewById(R.id.uninstall_dialog_layoutButtoncancel);
        im = findViewById(R.id.dialog_activity_layoutimage);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        PackageManager pm = getPackageManager();
        Drawable icon = null;
        String path = getIntent().getStringExtra("nameDeletePackage") ;
        // null if the path is not a readable APK. The image is then left empty.
        PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(path, 0);
        if ( packageInfo != null) {
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;
            icon = packageInfo.applicationInfo.loadIcon(pm);
        }
        im.setImageDrawable(icon);
        // Leading spaces pad the name and the resource text inside the sentence.
        noteText.setText(" " + getIntent().getStringExtra("name") + " " + getResources().getString(R.string.delete_text));
        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(getIntent().getStringExtra("nameDeletePackage"));
                // Stored before the existence check, so it is written even when the file is
                // missing. It is -1 if the intent had no "pos".
                share.edit().putInt("deletePackage",getIntent().getIntExtra("pos",-1)).apply();
                if (file.exists()) {
                    try {
                        // RESULT_OK is set before delete runs, so it says the file existed, not
                        // that the deletion succeeded. When the file is missing, no result is set
                        // and the caller receives RESULT_CANCELED.
                        setResult(Activity.RESULT_OK);
                        // The canonical form resolves the path before deleting.
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                    }
                }
                finish();
            }
        });
        canBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

    }
}
