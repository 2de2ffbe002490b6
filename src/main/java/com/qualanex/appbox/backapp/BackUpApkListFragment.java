/*
 * Lists the APK files kept in the public AppBox_backUp folder as swipeable rows with a storage
 * gauge, search and sort buttons. ShowBackApK first queues AppLoader, which fills installApp with
 * the installed non-system apps, then scans the folder and publishes one BackUpApp per readable
 * archive into the shared apps list that backUpAdapter shows. Swiping right or tapping a row opens
 * the install dialog, and swiping left opens the delete dialog. The row position travels through
 * SharedPreferences keys, which onActivityResult reads back to update or remove that row. onStop
 * cancels an unfinished scan and onStart runs it again from an empty list.
 */
package com.qualanex.appbox.backapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualanex.appbox.Const;
import com.qualanex.appbox.R;
import com.qualanex.appbox.ReferenceClass;
import com.qualanex.appbox.downloadapp.App;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BackUpApkListFragment extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout;
    Activity activity;
    List<App> installApp;
    List<BackUpApp> apps;
    RecyclerView mRecyclerView;
    FloatingActionButton sortsize, sortname, sortUpdate, sortInstall;
    ProgressBar storageBar;
    BackUpAppAdapter backUpAdapter;
    Toolbar tool;
    TextView sizeText, emptyText, emAppText;
    SearchView searchView;
    ShowBackApK apploader;
    LinearLayoutManager lay;
    SharedPreferences share;
    /**
     * Both scroll fields stay -1 until onDetach records them, and onActivityCreated uses -1 to
     * choose between restoring the scroll and starting a fresh scan.
     */
    int lastFirstVisiblePosition = -1;
    int top = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores this fragment instance in the state bundle under "backup", the same key
        // onActivityCreated reads back.
        getActivity().getSupportFragmentManager().putFragment(outState, "backup", BackUpApkListFragment.this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring is only possible after onDetach has recorded a position and there is saved
        // state; on a first creation lastFirstVisiblePosition is still -1, so the else branch
        // starts the scan.
        if (lastFirstVisiblePosition != -1 && savedInstanceState != null) {
            getActivity().getSupportFragmentManager().getFragment(savedInstanceState, "backup");
            // Puts the recorded first row back at the saved pixel offset below the list's top
            // padding.
            lay.scrollToPositionWithOffset(lastFirstVisiblePosition, top);

        } else {
            // The field holds the scan so that onStop can cancel it and onStart can test
            // isCancelled.
            apploader = new ShowBackApK();
            apploader.execute();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A scan that onStop cut short starts again from an empty list.
        if (apploader != null && apploader.isCancelled()) {
            // Rows added before the cancel are dropped, so the rerun does not add each file a
            // second time.
            apps.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
            apploader = new ShowBackApK();
            apploader.execute();
        }
        String avStorage = ReferenceClass.getRefer(getActivity()).getAvailableInternalMemorySize();

        // Both sizes are parsed as byte counts because getHumanReadableSize scales them in steps
        // of 1024.
        final long totalStorage = Long.parseLong(ReferenceClass.getRefer(getActivity()).getTotalInternalMemorySize());
        final long avail = Long.parseLong(avStorage);
        // Used space is total minus available; for example, 64 GiB total and 16 GiB free shows the
        // 64 GiB total and 48 GiB used.
        sizeText.setText(getResources().getString(R.string.total_storage_text) + " " + getHumanReadableSize(totalStorage) + ",  " + getResources().getString(R.string.used_storage_text) + " " + getHumanReadableSize(totalStorage - avail));


        final Handler handler = new Handler();
        // The gauge is filled after a 200 ms delay rather than at once. With 16 of 64 GiB free,
        // temp1 is 0.25 and the bar is set to 75.
        handler.postDelayed(() -> {
            //We divide the free space by the total space
            double temp1 = (double) avail / totalStorage;

            //We show the percentage of space used, truncated to an integer
            double sum = 100 - (temp1 * 100);
            storageBar.setProgress((int) sum);

        }, 200);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Records the scroll before the fragment leaves its activity so onActivityCreated can
        // restore it.
        lastFirstVisiblePosition = lay.findFirstVisibleItemPosition();
        View view = mRecyclerView.getChildAt(0);
        // The offset is the first child's top minus the list padding; a first visible child at 30
        // px with 8 px padding gives 22. An empty list stores 0.
        top = (view == null) ? 0 : view.getTop() - mRecyclerView.getPaddingTop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_apk_layout, container, false);

        emAppText = view.findViewById(R.id.emtpy_filterText);
        share = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sizeText = view.findViewById(R.id.storageText);
        // The same apps list is handed to the adapter below, and the scan, the sort buttons, the
        // swipe handler and onActivityResult all read or change it in place.
        apps = new ArrayList<>();
        AdRequest adRequest1 = new AdRequest.Builder().build();
        AdView mAdView1 = view.findViewById(R.id.admobView1);
        mAdView1.loadAd(adRequest1);
        storageBar = view.findViewById(R.id.storageProgressBar);
        emptyText = view.findViewById(R.id.app_backup_layoutTextViewempty);
        installApp = new ArrayList<>();
        tool = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(tool);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        tool.setTitle(getResources().getString(R.string.backup_app));
        tool.setTitleTextColor(getResources().getColor(R.color.pink));
        mRecyclerView = view.findViewById(R.id.backup_app_list);
        lay = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(lay);
        // Nested scrolling is turned off so the list does not pass its scroll on to an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.siwpetoRefresh);
        // Pull to refresh does not rescan the folder; it only redraws the current rows and hides
        // the spinner 500 ms later.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            new Handler().postDelayed(() -> {
                swipeRefreshLayout.setRefreshing(false);

            }, 500);
        });
        sortsize = view.findViewById(R.id.sort_size);
        sortname = view.findViewById(R.id.sort_name);
        sortUpdate = view.findViewById(R.id.sort_update_date);
        sortname.setIcon(R.drawable.ic_sort_by_alpha_white);
        sortsize.setIcon(R.drawable.ic_sort_white);
        sortUpdate.setIcon(R.drawable.ic_backup_white);
        // Each tap flips between ascending and descending APK size. The stored flag is "0" for the
        // next tap to sort smallest first, anything else for largest first.
        sortsize.setOnClickListener(view1 -> {
            String sortSize = share.getString("sortAppSize", "0");
            if (!sortSize.equals("0")) {
                Collections.sort(apps, new Comparator<BackUpApp>() {
                    @Override
                    public int compare(BackUpApp app1, BackUpApp app2) {

                        // The flag is written from inside compare, so it changes only when the
                        // sort makes at least one comparison; with fewer than two rows a tap
                        // leaves the direction as it was.
                        share.edit().putString("sortAppSize", "0").apply();
                        return Long.valueOf(app2.getApkSize()).compareTo(Long.valueOf(app1.getApkSize()));
                    }
                });
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                Collections.sort(apps, new Comparator<BackUpApp>() {

                    @Override
                    public int compare(BackUpApp app1, BackUpApp app2) {
                        share.edit().putString("sortAppSize", "1").apply();

                        return Long.valueOf(app1.getApkSize()).compareTo(Long.valueOf(app2.getApkSize()));
                    }
                });
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        // Alternates name order the same way: a stored "0" gives Z to A and stores "1", and
        // anything else gives A to Z and stores "0".
        sortname.setOnClickListener(view12 -> {
            String str = share.getString("sortAppName", "0");
            if (!str.equals("0")) {
                Collections.sort(apps, new Comparator<BackUpApp>() {
                    @Override
                    public int compare(BackUpApp app, BackUpApp app1) {
                        share.edit().putString("sortAppName", "0").apply();

                        return app.getNameBack().compareTo(app1.getNameBack());
                    }
                });
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                Collections.sort(apps, new Comparator<BackUpApp>() {
                    @Override
                    public int compare(BackUpApp app, BackUpApp app1) {
                        share.edit().putString("sortAppName", "1").apply();

                        return app1.getNameBack().compareTo(app.getNameBack());
                    }
                });
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        // Alternates by backup date: a stored value other than "0" puts the newest backups first,
        // and "0" puts the oldest first.
        sortUpdate.setOnClickListener(view13 -> {
            String str = share.getString("sortAppUpdateDate", "0");
            if (!str.equals("0")) {
                Collections.sort(apps, new Comparator<BackUpApp>() {
                    long appdate, app1date;

                    @Override
                    public int compare(BackUpApp app, BackUpApp app1) {
                        share.edit().putString("sortAppUpdateDate", "0").apply();

                        // Dates are converted from text on every comparison; backups made on the
                        // same day compare equal because getDateMillis keeps only the day.
                        appdate = getDateMillis(app.getBackupDate());
                        app1date = getDateMillis(app1.getBackupDate());
                        return Long.valueOf(app1date).compareTo(Long.valueOf(appdate));
                    }

                });
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                Collections.sort(apps, new Comparator<BackUpApp>() {
                    long appdate, app1date;

                    @Override
                    public int compare(BackUpApp app, BackUpApp app1) {
                        share.edit().putString("sortAppUpdateDate", "1").apply();

                        appdate = getDateMillis(app.getBackupDate());
                        app1date = getDateMillis(app1.getBackupDate());
                        return Long.valueOf(appdate).compareTo(Long.valueOf(app1date));
                    }

                });
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        // Drag is disabled (0) and both horizontal swipe directions are enabled; a swipe does not
        // remove the row itself, the dialog result decides what happens to it.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The adapter's item id for the swiped row, cast to int, is the index used into
                // apps and the one sent to the dialogs; the same mapping is used by the tap
                // listener.
                int position = (int) backUpAdapter.getItemId(viewHolder.getAdapterPosition());

                if (swipeDir == ItemTouchHelper.RIGHT) {
                    String namePackage = apps.get(position).getPackageApp();
                    String apkPath = apps.get(position).getApkPath();
                    String nameapp = apps.get(position).getNameBack();

                    Intent installIntent = new Intent(getActivity(), BackUpDialogActivity.class);
                    installIntent.putExtra("name", nameapp);
                    installIntent.putExtra("backUpPath", apkPath);
                    installIntent.putExtra("namePackage", namePackage);
                    installIntent.putExtra("pos", position);
                    // The position is also saved under installAppPos because onActivityResult
                    // reads it from preferences rather than from the returned intent.
                    share.edit().putInt("installAppPos", position).apply();

                    // A right swipe does the same thing as a tap on the row: it opens the install
                    // dialog for that backup.
                    startActivityForResult(installIntent, Const.DETAIL_APP);


                } else {
                    String nameApp = apps.get(position).getNameBack();
                    String nameDeletePackage = apps.get(position).getApkPath();

                    Intent backup = new Intent(getActivity(), DeleteBackUpPackageDialog.class);
                    backup.putExtra("name", nameApp);
                    backup.putExtra("nameDeletePackage", nameDeletePackage);
                    backup.putExtra("pos", position);
                    // filteredPosition lets onActivityResult know which row the delete was asked
                    // for; it is reset to -1 after a confirmed delete.
                    share.edit().putInt("filteredPosition", position).apply();

                    startActivityForResult(backup, Const.DELETE_PACKAGE);


                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only swipe frames get the colored background; other action states fall through
                // to the default drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = itemView.getBottom() - itemView.getTop();
                    // The icon is a square one third of the row height, inset by a third from the
                    // top, bottom and leading edge; a 90 px row gives a 30 px icon 30 px in from
                    // the edge.
                    float width = height / 3;

                    // A positive dX is a right swipe: green background growing from the left edge
                    // with the edit icon. Otherwise a red background grows from the right edge
                    // with the delete icon.
                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#388E3C"));
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap d = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_white);
                        RectF icon_dest = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft() + 2 * width, itemView.getBottom() - width);
                        c.drawBitmap(d, null, icon_dest, paint);
                    } else {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap d = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        c.drawBitmap(d, null, icon_dest, paint);
                    }
                }
                // The default drawing still runs afterwards so the row itself slides over the
                // painted background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        backUpAdapter = new BackUpAppAdapter(getActivity(), apps);
        // The adapter is created only after apps exists, so every later change to apps is visible
        // to it once notified.
        mRecyclerView.setAdapter(backUpAdapter);

        backUpAdapter.setListener(new BackUpAppAdapter.Listener() {
            @Override
            public void onClick(int position) {
                // Taps are mapped through getItemId just like swipes, so the chosen index is into
                // apps.
                int pos = (int) backUpAdapter.getItemId(position);
                String namePackage = apps.get(pos).getPackageApp();
                String apkPath = apps.get(pos).getApkPath();
                String nameapp = apps.get(pos).getNameBack();

                Intent installIntent = new Intent(getActivity(), BackUpDialogActivity.class);
                installIntent.putExtra("name", nameapp);
                installIntent.putExtra("backUpPath", apkPath);
                installIntent.putExtra("namePackage", namePackage);
                installIntent.putExtra("pos", pos);
                share.edit().putInt("installAppPos", pos).apply();


                startActivityForResult(installIntent, Const.DETAIL_APP);

            }

            @Override
            public void onLongClick(int position) {

            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts the scan thread. After a cancel, AsyncTask calls onCancelled
        // instead of onPostExecute, so the empty-list text is not updated. Only a scan still
        // running is cancelled; onStart runs it again.
        if (apploader != null && apploader.getStatus() != AsyncTask.Status.FINISHED) {
            apploader.cancel(true);
        }
    }


    //setting search view
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        // The search listener is attached each time the menu is created, because the SearchView
        // only exists once the menu item is inflated.
        search(searchView);
    }

    private void search(SearchView search) {
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning true consumes the submit; filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (backUpAdapter != null) {
                    // "Nothing to show" appears once the filter has left no row.
                    backUpAdapter.getFilter().filter(newText, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            emAppText.setVisibility(backUpAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });

                }

                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read before the request check so the delete branch can compare it with 0.
        int pos = share.getInt("filteredPosition", -1);

        if (requestCode == Const.DELETE_PACKAGE) {
            if (resultCode == Activity.RESULT_OK) {

                int position = share.getInt("deletePackage", -1);
                // The row removed is the one stored under the deletePackage key, not the position
                // sent to the dialog.
                backUpAdapter.remove(position);

                // When the deleted row was at position 0, the "nothing found" filter text is
                // hidden.
                if (pos == (0)) {
                    emAppText.setVisibility(View.GONE);

                }
                // A full refresh also brings back any row that was swiped aside, since the swipe
                // itself never removed it.
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mRecyclerView.invalidate();
                share.edit().putInt("filteredPosition", -1).apply();

            } else {
                if (backUpAdapter != null) {

                    // On a cancelled delete the refresh redraws the swiped row back into place.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mRecyclerView.invalidate();
                }
            }
        }
        if (requestCode == Const.DETAIL_APP) {


            if (resultCode == Activity.RESULT_OK) {
                int pos1 = share.getInt("installAppPos", -1);
                // The entry is rebuilt with the same fields except the install label, which is set
                // to list_app_install so the row shows the app as installed.
                if (pos1 != -1) {

                    String apkPath = apps.get(pos1).getApkPath();
                    long size = apps.get(pos1).getApkSize();
                    Drawable icon = apps.get(pos1).getIcon();
                    String nameApp = apps.get(pos1).getNameBack();
                    String installApp = getResources().getString(R.string.list_app_install);
                    String backupDate = apps.get(pos1).getBackupDate();
                    String appVer = apps.get(pos1).getAppVer();
                    apps.set(pos1, new BackUpApp(apkPath, size, icon, nameApp, apps.get(pos1).getPackageApp(), backupDate, appVer, installApp));


                    // The search query is cleared without submitting it and the keyboard focus
                    // dropped, so the list returns to its unfiltered rows.
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                    share.edit().putInt("backupAppPos", -1).apply();

                    // Only the changed row is redrawn.
                    mRecyclerView.getAdapter().notifyItemChanged(pos1);

                }

            } else {
                int pos1 = share.getInt("installAppPos", -1);

                // A cancelled install redraws the stored row so a swiped-aside row slides back.
                mRecyclerView.getAdapter().notifyItemChanged(pos1);
                mRecyclerView.invalidate();
            }
        }


    }

    /**
     * Picks the largest unit that keeps the value below 1024 and passes it as a double to the
     * matching format string; 1536 bytes gives 1.5 to app_size_kib, and 3 GiB gives 3.0 to
     * app_size_gib.
     */
    private String getHumanReadableSize(long size) {
        if (size < 1024)
            return String.format(getString(R.string.app_size_b), (double) size);
        else if (size < Math.pow(1024, 2))
            return String.format(getString(R.string.app_size_kib), (double) size / 1024);
        else if (size < Math.pow(1024, 3))
            return String.format(getString(R.string.app_size_mib), (double) size / Math.pow(1024, 2));
        else
            return String.format(getString(R.string.app_size_gib), (double) size / Math.pow(1024, 3));
    }

    public long getDateMillis(String date) {

        // The text must be in year/month/day form with slashes; the time of day is absent, so the
        // result is midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date mDate = null;
        try {
            mDate = sdf.parse(date);
        } catch (ParseException e) {
        }
        return mDate.getTime();
    }

    /**
     * Orders the list in place by the sortChoice preference, Size by default. Size is largest
     * first, Name is A to Z, and both date choices put the oldest backup first. Any other value
     * makes every pair equal, and since Collections.sort is stable the order stays as it was.
     */
    public void sortByPreference(List<BackUpApp> apps) {
        final String sortby = share.getString("sortChoice", "Size");

        Collections.sort(apps, new Comparator<BackUpApp>() {
            long appdate, app1date;

            @Override
            public int compare(BackUpApp app, BackUpApp app1) {


                if (sortby.equals("Size")) {
                    return Long.valueOf(app1.getApkSize()).compareTo(Long.valueOf(app.getApkSize()));
                }
                if (sortby.equals("Name")) return app.getNameBack().compareTo(app1.getNameBack());
                if (sortby.equals("install Date")) {
                    appdate = getDateMillis(app.getBackupDate());
                    app1date = getDateMillis(app1.getBackupDate());
                    return Long.valueOf(appdate).compareTo(Long.valueOf(app1date));
                }
                if (sortby.equals("Update Date")) {
                    appdate = getDateMillis(app.getBackupDate());
                    app1date = getDateMillis(app1.getBackupDate());
                    return Long.valueOf(appdate).compareTo(Long.valueOf(app1date));
                } else return 0;

            }

        });
    }

    /**
     * Loads the backup folder in the background and hands each APK to the UI thread one at a time,
     * so rows appear while the scan is still going.
     */
    private class ShowBackApK extends AsyncTask<Void, BackUpApp, List<BackUpApp>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A local AppLoader is started here and not kept, so onStop cannot cancel it. Because
            // onPreExecute runs before this task is queued, AppLoader is queued first on
            // AsyncTask's default serial executor and fills installApp before the scan below
            // compares names against it.
            AppLoader apploader = new AppLoader();
            apploader.execute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<BackUpApp> doInBackground(Void... voids) {
            // Creates the backup folder when it is absent so a first run lists nothing instead of
            // failing.
            File backUpPath = Environment.getExternalStoragePublicDirectory("/AppBox_backUp/");
            if (!backUpPath.exists()) {
                backUpPath.mkdir();

            }
            File[] savedApps = backUpPath.listFiles();
            if (savedApps != null) {
                for (File child : backUpPath.listFiles()) {
                    // A cancelled scan stops here, before the fragment may be gone.
                    if (isCancelled()) {
                        break;
                    }
                    long size = child.length();
                    // Only files ending in .apk are read; other files and folders are skipped.
                    if (child.getName().endsWith(".apk")) {
                        // The file's last-modified time serves as the backup date shown and sorted
                        // on.
                        final long instTime = child.lastModified();
                        final String backDate = ReferenceClass.getRefer(getActivity()).convertDateString(instTime);
                        final String apkPathOf = child.getAbsolutePath();
                        PackageManager packageManager = null;
                        if (activity != null) {
                            packageManager = activity.getPackageManager();
                        }

                        // Reads package metadata straight from the archive file; a file that
                        // cannot be parsed returns null and is skipped.
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPathOf, 0);

                        if (packageInfo != null) {
                            final ApplicationInfo appInfo = packageInfo.applicationInfo;
                            // point the archive's info at the file so its icon and label can be loaded
                            appInfo.sourceDir = apkPathOf;
                            appInfo.publicSourceDir = apkPathOf;
                            final Drawable icon = appInfo.loadIcon(packageManager);
                            final String nameOfApp = (String) appInfo.loadLabel(packageManager);
                            final String version = packageInfo.versionName;

                            final String packageName = packageInfo.packageName;
                            String check = "";
                            // An archive is marked installed when its label equals the name of any
                            // installed non-system app; every match sets the same label, so
                            // duplicates change nothing.
                            for (App info : installApp) {

                                if (nameOfApp.equals(info.getName())) {
                                    check = getResources().getString(R.string.list_app_install);

                                }
                            }

                            // Each found APK is published right away; onProgressUpdate adds it on
                            // the UI thread.
                            publishProgress(new BackUpApp(child.getAbsolutePath(), size, icon, nameOfApp, packageName, backDate, version, check));


                        }

                    }


                }

            }


            // Returns the shared apps list, which onProgressUpdate has filled, so onPostExecute
            // sees how many rows were added.
            return apps;
        }

        @Override
        protected void onProgressUpdate(BackUpApp... values) {
            super.onProgressUpdate(values);
            BackUpApp backUp = values[0];

            final String path = backUp.getApkPath();
            final long apkSize = backUp.getApkSize();
            final Drawable icon = backUp.getIcon();
            final String nameapp = backUp.getNameBack();
            final String namePackage = backUp.getPackageApp();
            final String date = backUp.getBackupDate();
            String app = backUp.getInstallApp();
            String appVer = backUp.getAppVer();

            // The published entry is copied into a fresh BackUpApp before the adapter adds it.
            backUpAdapter.add(new BackUpApp(path, apkSize, icon, nameapp, namePackage, date, appVer, app));

            // The whole list is re-sorted after each addition, so a new row may land anywhere;
            // that is why the full range is redrawn, not just the inserted slot.
            sortByPreference(apps);
            backUpAdapter.notifyItemInserted(apps.size() - 1);
            mRecyclerView.getAdapter().notifyItemRangeChanged(0, apps.size());

        }

        @Override
        protected void onPostExecute(List<BackUpApp> apkFiles) {
            super.onPostExecute(apkFiles);
            swipeRefreshLayout.setRefreshing(false);
            // The empty-folder text appears only when a completed scan added nothing; a cancelled
            // scan never gets here.
            if (apkFiles.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * One Paint is shared by every swipe frame in onChildDraw; its color is set before each
     * drawRect.
     */
    private Paint paint = new Paint();

    /**
     * Gathers the installed apps that lack FLAG_SYSTEM into installApp, sorted by name, for the
     * installed check in ShowBackApK.
     */
    private class AppLoader extends AsyncTask<Void, Void, List<App>> {

        @Override
        protected List doInBackground(Void... voids) {
            PackageManager pm = getActivity().getPackageManager();
            pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (PackageInfo info : pm.getInstalledPackages(0)) {
                ApplicationInfo applicationInfo = info.applicationInfo;

                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                    String name = String.valueOf(pm.getApplicationLabel(applicationInfo));

                    // Apps with an empty label are named by their package name instead.
                    if (name.isEmpty())
                        name = applicationInfo.packageName;
                    String packageName = info.packageName;
                    String version = info.versionName;
                    long installInt = info.firstInstallTime;
                    long updateInt = info.lastUpdateTime;
                    String installDate = ReferenceClass.getRefer(getActivity()).convertDateString(installInt);
                    String updateDate = ReferenceClass.getRefer(getActivity()).convertDateString(updateInt);

                    Drawable icon = pm.getApplicationIcon(applicationInfo);
                    String path1 = applicationInfo.sourceDir;

                    // The size recorded is the length of the app's base APK file at sourceDir.
                    long size = new File(applicationInfo.sourceDir).length();
                    String backApp = "back";

                    installApp.add(new App(name, path1, size, packageName, installDate, version, updateDate, backApp));
                }
            }
            // Sorted A to Z by name with String.compareTo, so uppercase letters come before
            // lowercase.
            Collections.sort(installApp, new Comparator<App>() {
                @Override
                public int compare(App app, App app1) {

                    return app.getName().compareTo(app1.getName());

                }

            });
            return apps;
        }
    }

}
