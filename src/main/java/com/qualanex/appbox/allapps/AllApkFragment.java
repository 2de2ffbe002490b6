/*
 * Lists the APK archives found under a folder of external storage, showing each with icon, label,
 * size, date, version and an installed mark, and lets the user sort, search, tap and swipe rows.
 * When the activity is created, ShowBackApK starts; its onPreExecute first launches AppLoader to
 * gather installed non-system apps into installApp, then the folder is walked in the background
 * and each parsed archive is published to the main thread, added to the adapter and resorted by
 * the saved "sortChoice". The list apps is shared with BackUpAppAdapter1 and is indexed by the
 * sort buttons, swipe and tap handlers and onActivityResult through the row index the adapter
 * reports. Sort directions and the row opened for install live in default shared preferences. A
 * running scan is cancelled in onStop and onDestroy, and onStart starts a new one only after a
 * cancel.
 */
package com.qualanex.appbox.allapps;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualanex.appbox.Const;
import com.qualanex.appbox.R;
import com.qualanex.appbox.Ref;
import com.qualanex.appbox.ReferenceClass;
import com.qualanex.appbox.backapp.BackUpDialogActivity;
import com.qualanex.appbox.backapp.DeleteBackUpPackageDialog;
import com.qualanex.appbox.downloadapp.App;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class AllApkFragment extends Fragment {

    /**
     * Folder scanned for archives: the "path" preference, or "Download" when unset, under the
     * external storage directory.
     */
    File root;
    RecyclerView mRecyclerView;
    /**
     * Rows shown in the list; this same list object is handed to BackUpAppAdapter1, so sorting,
     * replacing or removing entries here changes what the adapter shows once it is notified.
     */
    List<AllApkUntil> apps;
    /**
     * Current folder scan; null until onActivityCreated starts one, which is why onStart, onStop
     * and onDestroy check it first.
     */
    ShowBackApK  apploader;
    List<AllApkUntil>appApk;
    SwipeRefreshLayout swipeRefreshLayout;
    BackUpAppAdapter1 backUpAdapter;
    TextView emptyText;
    /**
     * One Paint reused for every swipe frame in onChildDraw, its color switched by swipe
     * direction.
     */
    private Paint p = new Paint();
    SearchView searchView;
    FloatingActionButton sortname, sortsize, sortUpdate;
    SharedPreferences share;
    /**
     * Scroll state captured in onDetach; -1 means nothing was captured, so onActivityCreated
     * starts a fresh scan instead of restoring.
     */
    int lastFirstVisiblePosition = -1;
    int top = -1;
    TextView sizeText;
    ProgressBar storageBar;
    /**
     * Installed non-system apps filled by AppLoader and matched by label while archives are
     * scanned.
     */
    List<App> installApp;
    List<AllApkUntil> mFilteredList ;
    LinearLayoutManager lay;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so share and root are ready before any view, sort button or
        // scan uses them.
        super.onCreate(savedInstanceState);
       share = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String mainFolder = share.getString("path", "Download");
        root = new File(Environment.getExternalStorageDirectory() + "/" + mainFolder);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to this fragment under "backup", the key onActivityCreated looks up
        // on restore.
        getActivity().getSupportFragmentManager().putFragment(outState, "backup", this);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only an instance that was detached earlier has a captured position; a fresh instance, or
        // one without saved state, always scans.
        if (lastFirstVisiblePosition!=-1&&savedInstanceState != null) {
            getActivity().getSupportFragmentManager()
                    .getFragment(savedInstanceState, "backup");
            // Puts the saved first row back at its saved pixel offset from the list's top padding.
            lay.scrollToPositionWithOffset(lastFirstVisiblePosition, top);
        } else {
            apploader = new ShowBackApK();
            apploader.execute();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // A scan that onStop cut short starts again from an empty list.
        if (apploader != null && apploader.isCancelled()) {
            apps.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
            apploader = new ShowBackApK();
            apploader.execute();
        }

        // Both sizes come back as strings and are parsed to long; Long.parseLong throws
        // NumberFormatException for any non-numeric text. getHumanReadableSize treats them as byte
        // counts.
        final String availMem = ReferenceClass.getRefer(getActivity()).getAvailableInternalMemorySize();
        final long total=Long.parseLong(ReferenceClass.getRefer(getActivity()).getTotalInternalMemorySize());

        final long avail=Long.parseLong(availMem);
        // Used space is total minus available: with 64 GiB total and 16 GiB free the text reads 64
        // GiB total and 48 GiB used.
        sizeText.setText(getResources().getString(R.string.total_storage_text)+" "+getHumanReadableSize(total)+", " +
                " "+getResources().getString(R.string.used_storage_text)+" "+getHumanReadableSize(total - avail));
        final Handler h=new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the used share in percent. For example, with avail 16 and total 64 it
                // gives 100 - 25 = 75. The Handler is created on the main thread, so the bar is
                // set there 200 ms later.
                double percentage=100-(((double)avail/total)*100);
                storageBar.setProgress((int) percentage);
            }
        },200);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Captured here because onDetach runs after the view is torn down and before any restore.
        lastFirstVisiblePosition = lay.findFirstVisibleItemPosition();
        View startView = mRecyclerView.getChildAt(0);
        // Offset of the first child from the list's top padding; 0 when no child is laid out.
        top = (startView == null) ? 0 : (startView.getTop() - mRecyclerView.getPaddingTop());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.apk_file_layout, container, false);
        sizeText= view.findViewById(R.id.storageText);
        apps = new ArrayList<>();
        emptyText = view.findViewById(R.id.apk_file_layoutTextViewempty);

        //////////////////////////////// Load adMob//////////////////////////////////
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        final AdView admobView = view.findViewById(R.id.admobView1);
        admobView.loadAd(adRequest);
        //////////////////////------mFilteredList --//////////////////
        mFilteredList = new ArrayList<>();
        // onSwipeToRefresh is a field initialised at construction, so it is already set when
        // registered here.
        swipeRefreshLayout = view.findViewById(R.id.siwpetoRefresh);
        swipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        storageBar = view.findViewById(R.id.storageProgressBar);
        // Needed for onCreateOptionsMenu to be called, which is where the search listener is
        // attached.
        setHasOptionsMenu(true);
        appApk=new ArrayList<>();
        installApp=new ArrayList<>();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
         ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getResources().getString(R.string.all_apk_package));
        mRecyclerView = view.findViewById(R.id.backup_app_list);
         lay = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(lay);
        sortsize = view.findViewById(R.id.sort_size);
        sortname = view.findViewById(R.id.sort_name);
        sortUpdate = view.findViewById(R.id.sort_update_date);
        sortname.setIcon(R.drawable.ic_sort_by_alpha_white);
        sortsize.setIcon(R.drawable.ic_sort_white);
        sortUpdate.setIcon(R.drawable.ic_update_white);
        sortsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "sortAppSize" holds "0" or "1"; any value other than "0" sorts largest first.
                // Each comparator writes the opposite value, so presses alternate direction; with
                // fewer than two rows compare never runs and the flag is not flipped.
                String size=share.getString("sortAppSize","0");
                if (!size.equals("0")) {
                    Collections.sort(apps, new Comparator<AllApkUntil>() {
                        @Override
                        public int compare(AllApkUntil allApkUntil, AllApkUntil t1) {
                            share.edit().putString("sortAppSize","0").apply();
                            // Comparing t1 against the first argument reverses the order: sizes 5
                            // and 9 end up as 9, 5.
                            return (Long.valueOf(t1.getApkSize()).compareTo(Long.valueOf(allApkUntil.getApkSize())));
                        }
                    });
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }else {
                    Collections.sort(apps, new Comparator<AllApkUntil>() {
                        @Override
                        public int compare(AllApkUntil allApkUntil, AllApkUntil t1) {
                            share.edit().putString("sortAppSize","1").apply();
                            // Natural order here, so sizes 9 and 5 end up as 5, 9.
                            return (Long.valueOf(allApkUntil.getApkSize()).compareTo(Long.valueOf(t1.getApkSize())));
                        }
                    });
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        sortname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same alternation with "sortAppName"; labels compare with String.compareTo, which
                // is case-sensitive, so "Zoo" sorts before "apple".
                String sortName= share.getString("sortAppName", "0");
                if (!sortName.equals("0")) {
                    Collections.sort(apps, new Comparator<AllApkUntil>() {
                        @Override
                        public int compare(AllApkUntil allApkUntil, AllApkUntil t1) {
                            share.edit().putString("sortAppName", "0").apply();
                            return allApkUntil.getNameBack().compareTo(t1.getNameBack());

                        }
                    });
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }else {
                    Collections.sort(apps, new Comparator<AllApkUntil>() {
                        @Override
                        public int compare(AllApkUntil allApkUntil, AllApkUntil t1) {
                            share.edit().putString("sortAppName", "1").apply();
                            // Arguments swapped, giving reverse label order.
                            return t1.getNameBack().compareTo(allApkUntil.getNameBack());
                        }
                    });
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        sortUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same alternation with "sortAppUpdateDate", ordering rows by their date string
                // parsed through getDateMillis.
                String sortUpdate= share.getString("sortAppUpdateDate", "0");
                if (!sortUpdate.equals("0")) {
                    Collections.sort(apps, new Comparator<AllApkUntil>() {
                        @Override
                        public int compare(AllApkUntil t1, AllApkUntil t2) {
                            share.edit().putString("sortAppUpdateDate", "0").apply();
                            long l1=getDateMillis(t1.getBackupDate());
                            long l2=getDateMillis(t2.getBackupDate());
                            // l2 before l1 puts later dates first; rows from the same day compare
                            // equal and keep their order because Collections.sort is stable.
                            return Long.valueOf(l2).compareTo(Long.valueOf(l1));

                        }
                    });
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }else {
                    Collections.sort(apps, new Comparator<AllApkUntil>() {
                        @Override
                        public int compare(AllApkUntil t1, AllApkUntil t2) {
                            share.edit().putString("sortAppUpdateDate", "1").apply();
                            long l1=getDateMillis(t1.getBackupDate());
                            long l2=getDateMillis(t2.getBackupDate());
                            // l1 before l2 puts earlier dates first.
                            return Long.valueOf(l1).compareTo(Long.valueOf(l2));
                        }
                    });
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        //////////////////////////////////Swipe actions////////////////////
        ItemTouchHelper.SimpleCallback itemTouch = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT
                | ItemTouchHelper.RIGHT) {
            // Drag flags are 0 and onMove returns false, so rows can be swiped but never dragged.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position is turned into the row's index in apps, which a filter
                // may have shifted.
                int pos = (int) backUpAdapter.getItemId(viewHolder.getAdapterPosition());
                // A left swipe asks DeleteBackUpPackageDialog to delete the archive; a right swipe
                // opens BackUpDialogActivity as a tap does. The row is not removed here;
                // onActivityResult removes it or redraws it.
                if (direction == ItemTouchHelper.LEFT) {
                    String appName = apps.get(pos).getNameBack();
                    String apkPath = apps.get(pos).getApkPath();
                    Intent intent = new Intent(getActivity(), DeleteBackUpPackageDialog.class);
                    intent.putExtra("name", appName);
                    intent.putExtra("nameDeletePackage", apkPath);
                    intent.putExtra("pos", pos);
                    startActivityForResult(intent, Const.DELETE_PACKAGE);
                } else {
                    String nameApp=apps.get(pos).getPackageApp();
                    String backUpPath=apps.get(pos).getApkPath();
                    String name=apps.get(pos).getNameBack();
                    Intent intent =new Intent(getActivity(), BackUpDialogActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("backUpPath",backUpPath);
                    intent.putExtra("namePackage",nameApp);
                    intent.putExtra("pos",pos);
                    // Remembered so onActivityResult can relabel this row once an install returns
                    // RESULT_OK.
                    share.edit().putInt("installAppPos",pos).apply();
                    startActivityForResult(intent, Const.DETAIL_APP);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The background is painted only while swiping; dX > 0 means the row is moving
                // right.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = itemView.getBottom() - itemView.getTop();
                    // A third of the row height serves as both icon size and inset: a 90 px row
                    // gets a 30 px icon placed 30 px in from the edge and from top and bottom.
                    float width = height / 3;
                    if (dX > 0) {
                        p.setColor(Color.parseColor("#388E3C"));
                        // The right edge is dX itself, which equals the swiped distance when the
                        // row starts at x = 0.
                        RectF rect = new RectF(itemView.getLeft(),
                                itemView.getTop(),
                                dX,
                                itemView.getBottom());
                        c.drawRect(rect, p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_white);
                        RectF rect1 = new RectF(
                                itemView.getLeft() + width,
                                itemView.getTop() + width,
                                itemView.getLeft() + 2 * width,
                                itemView.getBottom() - width);
                        c.drawBitmap(icon, null, rect1, p);

                    } else {
                        p.setColor(Color.parseColor("#D32F2F"));

                        // dX is negative for left swipes, so getRight() + dX is where the
                        // uncovered strip begins.
                        RectF rect = new RectF(itemView.getRight() + dX, itemView.getTop(),
                                itemView.getRight(), itemView.getBottom());
                        c.drawRect(rect, p);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF rec = new RectF(
                                itemView.getRight() - 2 * width,
                                itemView.getTop() + width,
                                itemView.getRight() - width,
                                itemView.getBottom() - width);
                        c.drawBitmap(icon, null, rec, p);
                    }
                }
                // The super call moves the row by dX after the background is drawn, so the row
                // covers everything except the swiped strip.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };


        //////////////////////////Bind to recycle///////////////////////////

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouch);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // The adapter gets the same apps list, so the scan, sorts and results all feed it
        // directly.
        backUpAdapter = new BackUpAppAdapter1(getActivity(), apps);
        mRecyclerView.setAdapter(backUpAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        backUpAdapter.setListener(new BackUpAppAdapter1.Listener() {
            @Override
            public void onClick(int position) {
                // Turns the adapter position into the row's index in apps, the same mapping the
                // swipe handler uses.
                position = (int) backUpAdapter.getItemId(position);
                String nameApp=apps.get(position).getPackageApp();
                String backUpPath=apps.get(position).getApkPath();
                String name=apps.get(position).getNameBack();
                Intent intent =new Intent(getActivity(), BackUpDialogActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("backUpPath",backUpPath);
                intent.putExtra("namePackage",nameApp);
                intent.putExtra("pos",position);
                share.edit().putInt("installAppPos",position).apply();
                startActivityForResult(intent, Const.DETAIL_APP);

            }

            @Override
            public void onLongClick(int position) {

            }

        });
        return view;
    }

    /**
     * Pull-to-refresh only redraws the current rows and hides the spinner 500 ms later; it does
     * not rescan the folder.
     */
    SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
           mRecyclerView.getAdapter().notifyDataSetChanged();
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            },500);
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apploader != null) {
            // cancel(false) does not interrupt the worker thread, but it sets the flag that
            // getFile checks, so the walk stops at the next file and onPostExecute is skipped.
            apploader.cancel(false);
        }
    }

    ///////////////////search/////////////////////
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        search(searchView);
    }

    private void search(SearchView searchView) {
        // Each text change is passed to the adapter's filter; submitting does nothing more.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (backUpAdapter != null) {
                    // The adapter may not exist yet if the menu is built before the view;
                    // Android's Filter runs its filtering on a worker thread and publishes results
                    // later.
                    backUpAdapter.getFilter().filter(s);
                }
                return true;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The row to drop is read from the "deletePackage" preference, not from the "pos" extra
        // sent with the request; -1 when the preference was never written.
        int pos= share.getInt("deletePackage",-1);
         if (requestCode==Const.DELETE_PACKAGE){

            if (resultCode == Activity.RESULT_OK) {
                apps.remove(pos);
                // Clearing the query with submit false still calls onQueryTextChange, which sends
                // an empty string to the adapter's filter.
                searchView.setQuery("", false);
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mRecyclerView.invalidate();

            } else if (backUpAdapter != null) {
                // A cancelled delete leaves the swiped row slid away; redrawing rebinds it so it
                // shows again.
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        if (requestCode == Const.DETAIL_APP) {


                if (resultCode == Activity.RESULT_OK) {
                    int installPos=share.getInt("installAppPos",-1);
                    // -1 means no row is waiting for a result, so nothing is relabelled.
                    if (installPos!=-1){
                searchView.setQuery("", false);

                String path=apps.get(installPos).getApkPath();
                long size=apps.get(installPos).getApkSize();
                Drawable icon=apps.get(installPos).getIcon();
                String name=apps.get(installPos).getNameBack();
                String install=getResources().getString(R.string.list_app_install);
                String backup=apps.get(installPos).getBackupDate();
                String packageName=apps.get(installPos).getPackageApp();
                String backV=apps.get(installPos).getAppVer();
                // The entry is rebuilt so its install text marks it as installed. The Drawable
                // icon and the PNG bytes are carried over.
                apps.set(installPos,new AllApkUntil(path,size,icon,name,packageName,backup,apps.get(installPos).getDraw(),backV,install));
                        // Reset so a later result cannot relabel the same row again.
                        share.edit().putInt("installAppPos",-1).apply();
                mRecyclerView.getAdapter().notifyItemChanged(installPos);

            }
            } else {
                    // On any other result the opened row is rebound, which also brings back a row
                    // swiped right.
                    int resultPos=share.getInt("installAppPos",-1);
                    mRecyclerView.getAdapter().notifyItemChanged(resultPos);
                }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a scan still running is cancelled; onStart runs it again.
        if (apploader!=null && apploader.getStatus() != AsyncTask.Status.FINISHED)
            apploader.cancel(true);
    }

    /**
     * Walks root on a worker thread and publishes each readable APK as a row; onPreExecute,
     * onProgressUpdate and onPostExecute run on the main thread and touch the list, adapter and
     * refresh spinner. onPreExecute runs inside execute() before this task is queued, so on
     * AsyncTask's default serial executor AppLoader is queued first and finishes before the walk
     * begins, leaving installApp filled by the time labels are matched.
     */
    private  class ShowBackApK extends AsyncTask<Void, AllApkUntil,Void> {


    @Override
        protected void onPreExecute() {
        super.onPreExecute();
        AppLoader app=new AppLoader();
        app.execute();
        swipeRefreshLayout.setRefreshing(true);

    }
        @Override
        protected Void doInBackground(Void... voids) {

            // mkdir creates only the last folder; if that fails, listFiles returns null and the
            // scan publishes nothing.
            if (!root.exists()) {
                root.mkdir();
            }
            // An IOException from a canonical path check ends the walk; rows already published
            // stay in the list.
            try {
                getFile(root);

            } catch (IOException e) {
            }

            return null;
        }

        /**
         * Recurses depth-first into plain subfolders, skipping symbolic links, and publishes one
         * row for each .apk file whose package PackageManager can parse.
         */
        private List<File> getFile(File directory) throws IOException {
            List<File> apkFiles = new ArrayList<>();
            File[] listFile = directory.listFiles();
            // listFiles() returns null when the directory can't be read
            if (listFile == null) {
                return apkFiles;
            }

            for (File f : listFile) {
                // A cancelled scan stops here, before the fragment may be gone.
                if (isCancelled()) {
                    break;
                }
                if (isPlainDir(f)) {
                    apkFiles.addAll(getFile(f));
                } else {
                    // The suffix check is case-sensitive, so a file ending in ".APK" is skipped.
                    if (f.getName().endsWith(".apk")) {
                        long date = f.lastModified();
                        long size = f.length();
                        String d = ReferenceClass.getRefer(getActivity()).convertDateString(date);
                        String path = f.getAbsolutePath();
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
                        // Null for a file that cannot be parsed as a package; such files get no
                        // row.
                        if (info != null) {

                            // Pointing both source paths at the archive lets loadIcon and
                            // loadLabel read resources from a package that is not installed.
                            info.applicationInfo.sourceDir = path;
                            info.applicationInfo.publicSourceDir = path;
                            // Adaptive and vector icons are no bitmaps, so each icon is drawn
                            // onto one at its own size.
                            Bitmap b = Ref.drawIcon(info.applicationInfo.loadIcon(pm));
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument 0 has no effect; the row
                            // carries these bytes and leaves its Drawable slot null.
                            b.compress(Bitmap.CompressFormat.PNG, 0, bao);
                            byte[] ba = bao.toByteArray();
                            String name = (String) info.applicationInfo.loadLabel(pm);
                            String packageName = info.packageName;
                            String version=info.versionName;
                            String installText="";
                            // installText stays empty unless the archive's label equals an
                            // installed app's label; package names are not compared, so any
                            // installed app with the same label counts.
                            for (App app:installApp) {
                                if (name.equals(app.getName())){
                                    installText =getResources().getString(R.string.list_app_install);
                                }
                            }

                            AllApkUntil apps1 = new AllApkUntil(path, size,null, name, packageName,d,ba,version,installText);
                           // publishProgress hands the row to onProgressUpdate on the main thread.
                           publishProgress(apps1);

                        }

                    }


                }
            }

            return apkFiles;
        }

        @Override
        protected void onProgressUpdate(AllApkUntil[] values) {
            super.onProgressUpdate(values);
            String path = values[0].getApkPath();
            long size = values[0].getApkSize();
            String name = values[0].getNameBack();
            String pack = values[0].getPackageApp();
            String date = values[0].getBackupDate();
            byte[] draw = values[0].getDraw();
            String version=values[0].getAppVer();
            String install=values[0].getInstallApp();
            AllApkUntil apps1=new AllApkUntil(path,size,null,name,pack,date,draw,version,install);
            backUpAdapter.add(apps1);
           sortByPreference(apps);
            mRecyclerView.getAdapter().notifyItemInserted(apps.size() - 1);
            mRecyclerView.getAdapter().notifyItemRangeChanged(0, apps.size());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            swipeRefreshLayout.setRefreshing(false);
            // Runs only after an uncancelled scan; the empty text appears when no archive was
            // found.
            if (apps.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
            }

        }


    }

   /**
    * Gathers installed apps whose system flag is clear into installApp on a worker thread, using
    * the package name when the label is empty, then sorts installApp by label.
    */
   private class AppLoader extends AsyncTask<Void, Void, List<App>> {

        @Override
        protected List doInBackground(Void... voids) {
            // After the fragment detaches getActivity() returns null, so nothing is gathered and
            // only the sort runs.
            if (getActivity()!=null) {
                PackageManager pm = getActivity().getPackageManager();
                pm.getInstalledApplications(PackageManager.GET_META_DATA);
                List<PackageInfo> packs = pm.getInstalledPackages(0);
                for (int i = 0; i < packs.size(); i++) {

                    PackageInfo px = packs.get(i);
                    ApplicationInfo app = px.applicationInfo;
                    // The FLAG_SYSTEM bit clear selects user-installed apps; updated system apps
                    // keep the flag and are left out.
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        String name = String.valueOf(pm.getApplicationLabel(app));
                        if (name.isEmpty()) {
                            name = app.packageName;
                        }
                        String packageName = px.packageName;
                        String versionName = px.versionName;
                        long firstinstall = px.firstInstallTime;
                        long lastUpdateTime = px.lastUpdateTime;
                        String installDate = ReferenceClass.getRefer(getActivity()).convertDateString(firstinstall);
                        String updateDate = ReferenceClass.getRefer(getActivity()).convertDateString(lastUpdateTime);
                        pm.getApplicationIcon(app);
                        String backUpPath = app.sourceDir;
                        // Size of the base APK at sourceDir; File.length returns 0 when the file
                        // cannot be read.
                        long apkSize = new File(app.sourceDir).length();
                        App aps = new App(name, backUpPath, apkSize, packageName, installDate, versionName, updateDate,"back");
                      installApp.add(aps);
                    }
                }


            }
            Collections.sort(installApp, new Comparator<App>() {
                @Override
                public int compare(App app, App t1) {
                    // Case-sensitive label order, as in the name sort.
                    return app.getName().compareTo(t1.getName());
                }
            });
            return apps;
        }
    }
    /**
     * Only directories that are not links count, so the walk never follows a link back into a
     * folder it is already in.
     */
    private static boolean isPlainDir(File file) throws IOException {
        return (file.isDirectory() && !isSymbolicLink(file));
    }
    // A file is treated as a symbolic link when its canonical path differs from its path
    // after resolving the parent directory.
    private static boolean isSymbolicLink(File file)
            throws IOException {
        if (file == null)
            throw new NullPointerException("File must not be null");

        File parent = file.getParentFile();
        File canon;

        if (parent == null) {
            canon = file;
        }
        else {
            // The parent is resolved first, so links higher in the path do not count; only the
            // last name being a link makes the paths differ. A Download/x that links elsewhere
            // resolves away from Download/x and is treated as a link.
            File parentDir = parent.getCanonicalFile();
            canon = new File(parentDir, file.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    /**
     * "sortChoice" defaults to "Size", largest first; "Name" sorts by label ascending; both date
     * choices sort by getBackupDate, oldest first. Any other value makes every pair compare 0, and
     * the stable Collections.sort then keeps the current order.
     */
    public void sortByPreference(List<AllApkUntil> list) {

        final String shareString = share.getString("sortChoice", "Size");
        Collections.sort(list, new Comparator<AllApkUntil>() {
            @Override
            public int compare(AllApkUntil allApkUntil, AllApkUntil t1) {
                int i=0;
                if (shareString.equals("Size")){
                    i	=	(Long.valueOf(t1.getApkSize()).compareTo(Long.valueOf(allApkUntil.getApkSize())));

                }else  if (shareString.equals("Name")){
                    i= allApkUntil.getNameBack().compareTo(t1.getNameBack());
                }else if (shareString.equals("install Date")){
                    long l1=getDateMillis(allApkUntil.getBackupDate());
                    long l2=getDateMillis(t1.getBackupDate());
                    i=Long.valueOf(l1).compareTo(Long.valueOf(l2));
                }else  if (shareString.equals("Update Date")){
                    long l1=getDateMillis(allApkUntil.getBackupDate());
                    long l2=getDateMillis(t1.getBackupDate());
                    i=Long.valueOf(l1).compareTo(Long.valueOf(l2));
                }


                return i;
            }
        });


    }
    /**
     * Parses a "yyyy/MM/dd" string to midnight of that day in the default time zone, so two dates
     * on the same day give the same millis.
     */
    public   long getDateMillis(String date){
        Date dateDate = null;
        SimpleDateFormat format =new SimpleDateFormat("yyyy/MM/dd");
        try {
            dateDate=format.parse(date);
        } catch (ParseException e) {
        }
        return dateDate.getTime();
    }

    /**
     * Below 1024 bytes the raw count is shown; the KiB branch divides as long first, so 1536 bytes
     * becomes 1 before formatting, while MiB and GiB keep fractions, e.g. 3,145,728 bytes gives
     * 3.0 MiB.
     */
    private String   getHumanReadableSize(long size) {

        if (size < 1024) {//b
            return String.format(getString(R.string.app_size_b), (double) size);
        } else if (size < Math.pow(1024, 2)) {
            final long kbSize = size / 1024;
            return String.format(getString(R.string.app_size_kib), (double) kbSize);
        } else if (size < Math.pow(1024, 3)) {
            return String.format(getString(R.string.app_size_mib), (double) size / Math.pow(1024, 2));
        } else {
            return String.format(getString(R.string.app_size_gib), (double) size / Math.pow(1024, 3));
        }
    }

}
