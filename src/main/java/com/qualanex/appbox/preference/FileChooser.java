/*
 * Folder picker that starts at the external storage root and lists only its non-hidden subfolders,
 * sorted, each with a child count and modified date. Tapping a folder reruns fill on it, and below
 * the root an "..." entry leads to the parent. The button returns the current folder's name as
 * "pathExtra" with RESULT_OK and also saves it under the "path" preference. Paths of visited
 * folders are appended to targetRoot.
 */
package com.qualanex.appbox.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.qualanex.appbox.Item;
import com.qualanex.appbox.R;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends AppCompatActivity {
    static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    private FileArrayAdapter adapter;
    private File currentDir;
    ListView listView;
    Button bt;
    private String root;
    private java.util.ArrayList<String> targetRoot;
    SharedPreferences share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser);
        listView = findViewById(R.id.file_chooserListView);
        bt = findViewById(R.id.file_chooserButton);
        bt.setBackgroundResource(R.drawable.abc_btn_colored_material);
        // Fixed for the activity's life; fill compares against it to decide whether to add the up
        // entry.
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        currentDir = new File(root);
        // fill uses only the list view here; targetRoot and share are set just after and are read
        // only from click handlers, which cannot fire before onCreate returns.
        fill(currentDir);
        targetRoot = new ArrayList<String>();
        share = PreferenceManager.getDefaultSharedPreferences(this);
        targetRoot.add(root);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FileChooser.this, AppBoxPreference.class);

                // Only the last name segment is sent and saved, e.g. /storage/emulated/0/Download
                // gives "Download".
                intent.putExtra("pathExtra", currentDir.getName());
                // Saved before returning, so the preference screen only has to refresh its
                // summary.
                share.edit().putString("path", currentDir.getName()).apply();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }


    private void fill(File f) {

        // listFiles returns null for an unreadable folder; the loop then throws and the catch
        // below leaves the list empty apart from any up entry.
        File[] dirs = f.listFiles();
        this.setTitle("Current Path: " + f.getName());
        List<Item> dir = new ArrayList<Item>();
        List<Item> fls = new ArrayList<Item>();
        try {
            for (File ff : dirs) {
                Date lastModDate = new Date(ff.lastModified());
                DateFormat formatter = DateFormat.getDateTimeInstance();
                String date_modify = formatter.format(lastModDate);
                // Plain files produce no entry.
                if (ff.isDirectory()) {

                    if (!isHideFolder(ff)) {

                        File[] fbuf = ff.listFiles();
                        int buf = 0;
                        if (fbuf != null) {
                            buf = fbuf.length;
                        } else buf = 0;
                        // Label is "0 item" for an empty or unreadable folder and "N items"
                        // otherwise.
                        String num_item = String.valueOf(buf);
                        if (buf == 0) num_item = num_item + " item";
                        else num_item = num_item + " items";

                        dir.add(new Item(ff.getName(), num_item, date_modify,
                                ff.getAbsolutePath(), getResources().getDrawable(R.drawable.directory_icon)));
                    }
                }

            }
        } catch (Exception e) {

        }
        // Sorting runs before the up entry is inserted, so "..." stays at the top.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // Exact string match against root; any deeper folder gets an entry at index 0 pointing to
        // its parent.
        if (!f.getAbsolutePath().equals(root)) {
            dir.add(0, new Item("...", "Up", "", f.getParent(), getResources().getDrawable(R.drawable.directory_up)));
        }

        // A new adapter and click listener are made on each fill; the resource id 0 is not used
        // because FileArrayAdapter inflates its own layout.
        this.adapter = new FileArrayAdapter(FileChooser.this, 0, dir);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                Item o = adapter.getItem(which);

                String path = o.getPath();
                File file = new File(path);

                // The up entry also passes here, since its path is the parent folder, and that
                // path is appended to targetRoot as well.
                if (file.isDirectory()) {
                    currentDir = file;
                    targetRoot.add(path);
                    fill(currentDir);
                }
            }
        });
    }

    public boolean isHideFolder(File file) {
        // Names starting with a dot are treated as hidden.
        if (file.getName().startsWith(".")) {
            return true;
        }
        return false;
    }


}
