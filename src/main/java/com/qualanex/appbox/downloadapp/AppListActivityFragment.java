/*
 * Shows the installed apps of one kind in a list or a 4-column grid, with sort buttons, search,
 * swipe actions and a RAM usage bar. The first load depends on a first-time flag in shared
 * preferences. While the flag is false, a LoadTask scans the packages and shows them, then a
 * disk-executor job writes the rows to the database and sets the flag. Once it is true, a database
 * query chosen by the movable and SD-card arguments is observed instead. Every load path sorts
 * apps with sortByPreference, builds a layout manager from the layout preference and attaches a
 * new DownloadAdaper wired by setAdapterListener. Detail and uninstall dialogs report back through
 * onActivityResult, which updates the list using positions kept in shared preferences.
 */
package com.qualanex.appbox.downloadapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualanex.appbox.DialogActivity;
import com.qualanex.appbox.HorizontalDividerItemDecoration;
import com.qualanex.appbox.LoadTask;
import com.qualanex.appbox.Const;
import com.qualanex.appbox.R;
import com.qualanex.appbox.Ref;
import com.qualanex.appbox.ReferenceClass;
import com.qualanex.appbox.backapp.BackUpApp;
import com.qualanex.appbox.sdapps.MoveToPhone;
import com.qualanex.appbox.sdapps.MoveToSDCard;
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

public class AppListActivityFragment extends Fragment {
    /**
     * Shared-preference key whose boolean stays false until the disk job after the first scan sets
     * it; onActivityCreated uses it to choose between a package scan and a database load.
     */
    public static String isFirstTimeLaunch = "isFirstTime";
    DownloadAdaper appAdapter;
    GridLayoutManager mGridLayoutManager;
    LinearLayoutManager mLayoutManager;
    List<App> listApp;
    TextView ramTextView;
    ProgressBar storageBar;
    List<PackageInfo> appPack;
    Activity activity;
    List<ApplicationInfo> packages;
    TextView emText;
    SearchView searchView;
    String appKind;
    boolean canBeMoved;
    /**
     * The list that every position lookup, sort button and dialog result works on; each load
     * replaces it with a new list, and the adapter built at the same moment is given this same
     * list.
     */
    private List<App> apps = new ArrayList<>();
    String iconPath;
    List<BackUpApp> appBackUp;
    PackageManager pm;
    RecyclerView recyclerView;
    SwipeRefreshLayout mSw;
    private LiveData<List<App>> liveApp;
    AppDatabase mData;
    SharedPreferences share;
    /**
     * Four sort buttons; each click flips a direction flag kept in shared preferences and re-sorts
     * apps in place.
     */
    FloatingActionButton sortsize, sortname, sortUpdate, sortInstall;
    boolean sdCardApp;
    /**
     * Argument keys written by getInstance and read back in onCreate.
     */
    public static String APPKIND = "app_kind";
    public static String IS_MOVABLE = "is_Movable";
    public static String IS_SDCARD = "is_sdcard";
    public static String TITLE = "title";
    String title;
    /**
     * The first-load task; onStop cancels it if it is still running, and onStart starts a new one
     * with the saved loadCallback.
     */
    LoadTask task;
    LoadTask.Callback loadCallback;
    /**
     * Packs the list kind, the movable and SD-card switches and the toolbar title into the
     * arguments bundle, so they come back with the fragment when it is recreated.
     */
    public static AppListActivityFragment getInstance(String kind, boolean canBeMoved, boolean isSDCardApp, String title) {
        Bundle args = new Bundle();
        args.putString(APPKIND, kind);
        args.putBoolean(IS_MOVABLE, canBeMoved);
        args.putBoolean(IS_SDCARD, isSDCardApp);
        args.putString(TITLE, title);
        AppListActivityFragment appListActivityFragment = new AppListActivityFragment();
        appListActivityFragment.setArguments(args);
        return appListActivityFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is kept across configuration changes, so apps, the adapter, the layout
        // managers and the recorded scroll position outlive the view and are reused when
        // onCreateView and onActivityCreated run again.
        setRetainInstance(true);
        share = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The arguments bundle is required here, so the fragment must be made through getInstance.
        appKind = getArguments().getString(APPKIND);
        canBeMoved = getArguments().getBoolean(IS_MOVABLE);
        sdCardApp = getArguments().getBoolean(IS_SDCARD);
        title = getArguments().getString(TITLE);
    }


    /**
     * One Paint reused by onChildDraw for every frame of a swipe, with its colour set again each
     * time.
     */
    private Paint paint = new Paint();
    /**
     * Scroll state recorded by onDetach: the index of the first visible row and its pixel offset
     * from the list's top padding. A value of -1 means nothing was recorded, which makes
     * onActivityCreated load instead of restore.
     */
    int lastFirstVisiblePosition = -1;
    int top = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_list, container, false);
        emText = v.findViewById(R.id.emtpy_filterText);
        mSw = v.findViewById(R.id.siwpetoRefresh);
        mSw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh only rebinds the current rows; it does not rescan packages or
                // query the database again. The spinner is hidden after 500 ms.
                recyclerView.getAdapter().notifyDataSetChanged();
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mSw.setRefreshing(false);
                            }
                        }, 500);
            }
        });

        ramTextView = v.findViewById(R.id.ramText);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(title);
        appBackUp = new ArrayList<BackUpApp>();
        // Icons are stored as packageName.png under this app-specific external directory;
        // getFastListApp2 and AppLoader build each App's icon path from it.
        iconPath = getActivity().getExternalFilesDir("/icon").getAbsolutePath();
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = v.findViewById(R.id.admobView1);
        // Database singleton; the first-load job inserts into it and getFromData observes queries
        // on it.
        mData = AppDatabase.getsInstance(getActivity());

        mAdView.loadAd(adRequest);
        activity = getActivity();
        listApp = new ArrayList<>();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);
        toolbar.setTitleTextColor(getResources().getColor(R.color.pink));
        storageBar = v.findViewById(R.id.ramProgressBar);
        sortsize = v.findViewById(R.id.sort_size);
        sortname = v.findViewById(R.id.sort_name);
        sortInstall = v.findViewById(R.id.sort_install_date);
        sortUpdate = v.findViewById(R.id.sort_update_date);
        sortInstall.setIcon(R.drawable.ic_date_range_white);
        sortname.setIcon(R.drawable.ic_sort_by_alpha_white);
        sortsize.setIcon(R.drawable.ic_sort_white);
        sortUpdate.setIcon(R.drawable.ic_update_white);

        sortsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Size toggle: a stored value other than "0" sorts largest first and stores "0";
                // otherwise the list is sorted smallest first and "1" is stored. With the default
                // "0", the first click gives smallest first and the next click largest first.
                if (!share.getString("sortAppSize", "0").equals("0")) {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            // The flag is written inside compare, so it only changes when the list
                            // has at least two rows to compare; with zero or one app the stored
                            // direction stays as it was.
                            share.edit().putString("sortAppSize", "0").apply();
                            return Long.valueOf(t1.getApkSize()).compareTo(app.getApkSize());
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            share.edit().putString("sortAppSize", "1").apply();
                            return Long.valueOf(app.getApkSize()).compareTo(t1.getApkSize());
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

        sortname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name toggle, starting the other way round: the default "0" gives Z to A on the
                // first click and stores "1", and the next click gives A to Z and stores "0".
                // String.compareTo is case-sensitive, so names starting with an upper-case letter
                // come before those starting with a lower-case one.
                if (!share.getString("sortAppName", "0").equals("0")) {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            share.edit().putString("sortAppName", "0").apply();
                            return app.getName().compareTo(t1.getName());
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            share.edit().putString("sortAppName", "1").apply();
                            return t1.getName().compareTo(app.getName());
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        sortInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Install-date toggle: a stored value other than "0" compares t1 before app, which
                // puts the newest first; the default path puts the oldest first. Each comparison
                // parses both date strings again through getDateMillis.
                if (!share.getString("sortAppinstallDate", "0").equals("0")) {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            share.edit().putString("sortAppinstallDate", "0").apply();
                            long date1 = getDateMillis(t1.getDate());
                            long date2 = getDateMillis(app.getDate());
                            return Long.valueOf(date1).compareTo(date2);
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            share.edit().putString("sortAppinstallDate", "1").apply();
                            long date2 = getDateMillis(t1.getDate());
                            long date1 = getDateMillis(app.getDate());
                            return Long.valueOf(date1).compareTo(date2);
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        sortUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update-date toggle with the same pattern: a value other than "0" puts the newest
                // update first and stores "0", and the default puts the oldest first and stores
                // "1".
                if (!share.getString("sortAppUpdateDate", "0").equals("0")) {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            share.edit().putString("sortAppUpdateDate", "0").apply();
                            long date1 = getDateMillis(app.getUpdateDate());
                            long date2 = getDateMillis(t1.getUpdateDate());
                            return Long.valueOf(date2).compareTo(date1);
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    Collections.sort(apps, new Comparator<App>() {
                        @Override
                        public int compare(App app, App t1) {
                            share.edit().putString("sortAppUpdateDate", "1").apply();
                            long date2 = getDateMillis(app.getUpdateDate());
                            long date1 = getDateMillis(t1.getUpdateDate());
                            return Long.valueOf(date2).compareTo(date1);
                        }
                    });
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        pm = getActivity().getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        appPack = pm.getInstalledPackages(0);
        // A view made again (back from the back stack, or after rotation) reuses the layout
        // manager below, which the old list must let go of first.
        if (recyclerView != null) recyclerView.setLayoutManager(null);
        recyclerView = v.findViewById(R.id.app_list);
        Drawable verticalDivider = getActivity().getResources().getDrawable(R.drawable.item_divider);
        // A divider decoration is added to the RecyclerView found in each newly inflated layout.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration(verticalDivider));
        // mLayoutManager is still null the first time the view is created; the real manager is set
        // once data arrives in getFromData or in the load callback.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Drag flags of ACTION_STATE_IDLE are 0, so rows cannot be dragged and onMove always
        // refuses; only left and right swipes are acted on.
        final ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }


            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position is the row in the shown, possibly filtered, list, while the
                // adapter's item id cast to int is the index used into apps. The uninstall path
                // stores the shown position as filteredPosition so that onActivityResult can
                // remove that row from the adapter.
                final int adapterPosition = viewHolder.getAdapterPosition();
                int pos1 = (int) appAdapter.getItemId(adapterPosition);
                // swipe left asks to uninstall, swipe right opens the app actions
                if (direction == ItemTouchHelper.LEFT) {
                    String name = apps.get(pos1).getName();
                    String namePackage = apps.get(pos1).getPackageName();
                    Intent intent = new Intent(getActivity(), UnInstallDialog.class);
                    intent.putExtra("name", name);
                    intent.putExtra("namePackage", namePackage);
                    intent.putExtra("pos", pos1);
                    share.edit().putInt("filteredPosition", adapterPosition).apply();
                    startActivityForResult(intent, Const.DELETE_APP);
                } else {
                    {
                        String name = apps.get(pos1).getName();
                        String packPath = apps.get(pos1).getApkPath();
                        String namePackage2 = apps.get(pos1).getPackageName();
                        Intent intentDialog;
                        // The dialog is chosen in this order: movable apps open MoveToPhone, apps
                        // marked as moved to the SD card open MoveToSDCard, and all others open
                        // DialogActivity.
                        if (apps.get(pos1).isMovable()){
                            intentDialog = new Intent(getActivity(), MoveToPhone.class);
                        }else if (apps.get(pos1).isMovedToSD()){
                            intentDialog = new Intent(getActivity(), MoveToSDCard.class);
                        }else {
                            intentDialog = new Intent(getActivity(), DialogActivity.class);
                        }
                        intentDialog.putExtra("name", name);
                        intentDialog.putExtra("backUpPath", packPath);
                        intentDialog.putExtra("namePackage", namePackage2);
                        intentDialog.putExtra("pos", pos1);
                        Log.i("Filepath", apps.get(pos1).getIconPath());
                        startActivityForResult(intentDialog, Const.DETAIL_APP);
                    }


                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Custom drawing runs only during a swipe; other states go straight to the default
                // drawing at the end.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = itemView.getBottom() - itemView.getTop();
                    // The icon is a square one third of the row height, inset by one third from
                    // the top, the bottom and the near edge. For a 90 px row it is 30 px wide,
                    // spanning 30 to 60 px in from the edge and 30 to 60 px down.
                    float width = height / 3;
                    // A positive dX is a right swipe: a green fill from the row's left edge to x =
                    // dX, with the edit icon. Otherwise a red fill runs from right + dX (dX is
                    // negative) to the right edge, with the delete icon.
                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#388E3C"));
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);
                        // The bitmap is decoded from resources on every frame drawn.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_white);
                        RectF icon_dest = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft() + 2 * width, itemView.getBottom() - width);
                        c.drawBitmap(bitmap, null, icon_dest, paint);
                    } else {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        c.drawBitmap(bitmap, null, icon_dest, paint);
                    }
                }

                // The default drawing translates the row by dX, uncovering the background drawn
                // above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores this fragment under "main" in the saved state so onActivityCreated can fetch it
        // when state is restored.
        getActivity().getSupportFragmentManager().putFragment(outState, "main", this);
    }

    /**
     * Chooses one DAO query from the fragment's switches, in this order: movable apps, then
     * SD-card apps, otherwise the user apps of the kind. The LiveData is observed against the
     * activity, so updates keep arriving while the activity lives.
     */
    private void getFromData(String appKind2, boolean canBeMoved, boolean sdCardApp) {
        // The query observed before this one is let go first.
        if (liveApp != null) liveApp.removeObservers(getActivity());
        if (canBeMoved) {
            liveApp = mData.appDao().getApps(appKind2, canBeMoved);
        } else if (sdCardApp) {
            liveApp = mData.appDao().getSDApps(appKind2, sdCardApp);
        } else if (!canBeMoved && !sdCardApp) {
            liveApp = mData.appDao().getUserApps(appKind2);
        }

        // Each emission sorts the new list and chooses a 4-column grid unless the layout
        // preference is "Detail List" or "Detail list With Card". It then attaches a fresh adapter
        // with its listener.
        liveApp.observe(getActivity(), new Observer<List<App>>() {
            @Override
            public void onChanged(@Nullable List<App> v) {
                apps = v;
                sortByPreference(apps);
                if (!getLayoutPreference().equals("Detail list With Card") && !getLayoutPreference().equals("Detail List")) {
                    mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
                    recyclerView.setLayoutManager(mGridLayoutManager);
                } else {
                    mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                }
                appAdapter = new DownloadAdaper(getActivity(), apps, getLayoutPreference());
                recyclerView.setAdapter(appAdapter);
                setAdapterListener(appAdapter);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring needs both a recorded position from onDetach and saved state. Otherwise the
        // list is loaded: by a fresh package scan while the first-time flag is still false, or
        // from the database once it is true. The scan's disk work sets the flag.
        if (lastFirstVisiblePosition != -1 && savedInstanceState != null) {
            // Restore path: the retained adapter goes back onto the new RecyclerView, and the kept
            // layout manager scrolls to the recorded row and offset. In list mode, mLayoutManager
            // is the one onCreateView already attached; in grid mode the grid manager is attached
            // first.
            recyclerView.setAdapter(appAdapter);
            if (getLayoutPreference().equals("Detail List") || getLayoutPreference().equals("Detail list With Card")) {
                getActivity().getSupportFragmentManager().getFragment(savedInstanceState, "main");
                // With lastFirstVisiblePosition 12 and top -40, row 12 is placed 40 px above the
                // list's top padding, as onDetach recorded it.
                mLayoutManager.scrollToPositionWithOffset(lastFirstVisiblePosition, top);
            } else {
                getActivity().getSupportFragmentManager().getFragment(savedInstanceState, "main");
                recyclerView.setLayoutManager(mGridLayoutManager);
                mGridLayoutManager.scrollToPositionWithOffset(lastFirstVisiblePosition, top);
            }
        } else {
            if (!share.getBoolean(isFirstTimeLaunch, false)) {
                mSw.setRefreshing(true);
                // The callback is kept in loadCallback so onStart can run the same first load
                // again after onStop has cancelled it.
                task = new LoadTask(getActivity(), loadCallback = new LoadTask.Callback() {
                    @Override
                    public void onDownloadComplete(List<App> l) {
                        mSw.setRefreshing(false);
                        apps = l;
                        sortByPreference(apps);
                        if (!getLayoutPreference().equals("Detail list With Card") && !getLayoutPreference().equals("Detail List")) {
                            mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
                            recyclerView.setLayoutManager(mGridLayoutManager);
                        } else {
                            mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);
                        }
                        appAdapter = new DownloadAdaper(getActivity(), apps, getLayoutPreference());
                        recyclerView.setAdapter(appAdapter);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        setAdapterListener(appAdapter);
                        // Scanning packages, inserting into the database and writing icons run on
                        // the disk executor. This keeps that work off the main thread, which
                        // delivered this callback. Once the rows are in, later lists read the
                        // database.
                        AppExecutor.getsInstance().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                // getFastListApp2 scans the packages twice here, once for the
                                // insert and once for the icons. The flag is set right after the
                                // insert, so a later view reads the database even while icons are
                                // still being saved.
                                mData.appDao().insertApps(getFastListApp2());
                                share.edit().putBoolean(isFirstTimeLaunch, true).apply();
                                List<App> app = getFastListApp2();
                                for (App v : app) {
                                    Ref.saveIcon(v, pm, iconPath, share);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception exception) {
                        mSw.setRefreshing(false);
                        // On error the spinner stops and the first-time flag stays false, so a
                        // later load that is not a restore scans again.
                        Toast.makeText(getActivity(), "Sorry there is an error", Toast.LENGTH_SHORT).show();
                    }

                });
                task.execute();
            } else {
                getFromData(appKind, canBeMoved, sdCardApp);
            }
        }
    }

    /**
     * A tap opens the same dialog choice as a right swipe and also passes the SD-card and movable
     * flags; a long press opens the uninstall dialog like a left swipe. Both resolve the app
     * through getItemId, so apps must be the list this adapter was built on.
     */
    public void setAdapterListener(final DownloadAdaper adapter) {
        adapter.setListener(new DownloadAdaper.Listener() {
            @Override
            public void onClick(int position) {
                int pos1 = (int) adapter.getItemId(position);
                String name = apps.get(pos1).getName();
                String packPath = apps.get(pos1).getApkPath();
                String namePackage2 = apps.get(pos1).getPackageName();
                boolean isMoved = apps.get(pos1).isMovedToSD();
                boolean canMove = apps.get(pos1).isMovable();
                Intent intentDialog;
                if (apps.get(pos1).isMovable()){
                    intentDialog = new Intent(getActivity(), MoveToPhone.class);
                }else if (apps.get(pos1).isMovedToSD()){
                    intentDialog = new Intent(getActivity(), MoveToSDCard.class);
                }else {
                    intentDialog = new Intent(getActivity(), DialogActivity.class);
                }
                intentDialog.putExtra("name", name);
                intentDialog.putExtra("backUpPath", packPath);
                intentDialog.putExtra("namePackage", namePackage2);
                intentDialog.putExtra("pos", pos1);
                intentDialog.putExtra("Sdcard", isMoved);
                intentDialog.putExtra("isMove", canMove);
                Log.i("Filepath", apps.get(pos1).getIconPath());
                startActivityForResult(intentDialog, Const.DETAIL_APP);
            }

            @Override
            public void onLongClick(int position) {
                int pos1 = (int) adapter.getItemId(position);
                String name = apps.get(pos1).getName();
                String namePackage = apps.get(pos1).getPackageName();
                Intent intent = new Intent(getActivity(), UnInstallDialog.class);
                intent.putExtra("name", name);
                intent.putExtra("namePackage", namePackage);
                intent.putExtra("pos", pos1);
                // Stored so that a RESULT_OK from the uninstall dialog removes this shown row in
                // onActivityResult.
                share.edit().putInt("filteredPosition", position).apply();
                startActivityForResult(intent, Const.DELETE_APP);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // A first load that onStop cut short runs again.
        if (task != null && task.isCancelled()) {
            task = new LoadTask(getActivity(), loadCallback);
            task.execute();
        }
        // Runtime permission checks exist only from API level M onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getReadStoragePermission();
        }
        ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Memory figures are read now and shown 500 ms later.
        final long totalMemory = memInfo.totalMem;
        final long availMem = memInfo.availMem;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (totalMemory > 0L && availMem > 0L) {
                    // The total is formatted through ReferenceClass and the used amount through
                    // this class's getHumanReadableSize.
                    ramTextView.setText(getResources().getString(R.string.total_ram_text) + " " + ReferenceClass.getRefer(getActivity()).getHumanReadableSize(totalMemory) + ",  " + getResources().getString(R.string.used_ram_text) + " " + getHumanReadableSize(totalMemory - availMem));
                    // Used memory as a percentage: with 4 GiB total and 1 GiB free, i is 0.25 and
                    // the bar is set to 75. The guard above requires both values to be positive,
                    // which also keeps the divisor from being zero.
                    double i = (double) availMem / totalMemory;

                    double d = (100 - i * 100);
                    storageBar.setProgress((int) d);
                }
            }
        }, 500);

        // The layout listener is registered on every start and removed only in onDestroy.
        share.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item's action view must be the support SearchView; its query listener is set
        // each time the menu is created.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        search(searchView);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A load still running when the fragment stops is cancelled; onStart runs it again.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Records the first visible row, and its offset from the top padding, from whichever
        // manager matches the layout preference. A null manager gives -1, so no restore is
        // attempted; with no child view the offset is 0.
        if (!getLayoutPreference().equals("Detail list With Card") && !getLayoutPreference().equals("Detail List")) {

            lastFirstVisiblePosition = mGridLayoutManager == null ? -1 : mGridLayoutManager.findFirstVisibleItemPosition();
            View startView = recyclerView.getChildAt(0);
            top = (startView == null) ? 0 : (startView.getTop() - recyclerView.getPaddingTop());
        } else {
            lastFirstVisiblePosition = mLayoutManager == null ? -1 : mLayoutManager.findFirstVisibleItemPosition();
            View startView = recyclerView.getChildAt(0);
            top = (startView == null) ? 0 : (startView.getTop() - recyclerView.getPaddingTop());
        }

    }

    private void search(SearchView searchView) {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only rebinds the rows; filtering already happened on each change of
                // the text.
                recyclerView.getAdapter().notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (appAdapter != null) {
                    // "Nothing to show" appears once the filter has left no row.
                    appAdapter.getFilter().filter(s, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            emText.setVisibility(appAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
                }

                return true;
            }
        });
    }

    /**
     * Builds an App for each installed package of type "system" or "user". A system app counts as
     * "system" only if it has never been updated; an updated system app takes the user path. The
     * size is the length of the public APK file, and both dates go through
     * ReferenceClass.convertDateString.
     */
    public List<App> getFastListApp2() {
        List<App> apps = new ArrayList<>();

        for (PackageInfo pack : pm.getInstalledPackages(0)) {
            int flags = pack.applicationInfo.flags;

            // A preinstalled app that was never updated has FLAG_SYSTEM set and
            // FLAG_UPDATED_SYSTEM_APP clear, so it takes this branch and is stored as "system"
            // with all storage flags false.
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0) {
                if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    String name = pack.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                    long apkSize = new File(pack.applicationInfo.publicSourceDir).length();
                    String version = pack.versionName;
                    long installTime = pack.firstInstallTime;
                    String installDate = ReferenceClass.getRefer(getActivity()).convertDateString(installTime);
                    long updateDate = pack.lastUpdateTime;
                    String updateDates = ReferenceClass.getRefer(getActivity()).convertDateString(updateDate);
                    String packageName = pack.packageName;
                    String iconFilePath = iconPath + "/" + packageName + ".png";
                    String apkPath = pack.applicationInfo.sourceDir;
                    App application = new App(name, apkPath, apkSize, packageName, installDate, version, updateDates, iconFilePath, false, false, "system", false);
                    apps.add(application);
                }
            } else {
                String type = "user";
                String name = pack.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                long apkSize = new File(pack.applicationInfo.publicSourceDir).length();
                String version = pack.versionName;
                long installTime = pack.firstInstallTime;
                String installDate = ReferenceClass.getRefer(getActivity()).convertDateString(installTime);
                long updateDate = pack.lastUpdateTime;
                String updateDates = ReferenceClass.getRefer(getActivity()).convertDateString(updateDate);
                String packageName = pack.packageName;
                String iconFilePath = iconPath + "/" + packageName + ".png";
                String apkPath = pack.applicationInfo.sourceDir;

                // only apps that may live on external storage are marked as movable or moved
                if (pack.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL || pack.installLocation == PackageInfo.INSTALL_LOCATION_AUTO) {
                    // FLAG_EXTERNAL_STORAGE shows whether the app currently sits on external
                    // storage; the two App constructions differ only in the tenth and the last
                    // boolean argument.
                    if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
                        App application = new App(name, apkPath, apkSize, packageName, installDate, version, updateDates, iconFilePath, false, true, type, false);
                        apps.add(application);
                    } else if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0) {
                        App application = new App(name, apkPath, apkSize, packageName, installDate, version, updateDates, iconFilePath, false, false, type, true);
                        apps.add(application);
                    }
                } else {
                    {
                        // Apps whose manifest does not allow installing on external storage get
                        // all storage flags false.
                        App application = new App(name, apkPath, apkSize, packageName, installDate, version, updateDates, iconFilePath, false, false, type, false);
                        apps.add(application);
                    }


                }

            }

        }
        return apps;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int pos = share.getInt("deleteApp", -1);
        int pos2 = share.getInt("filteredPosition", -1);
        // Uninstall result: on RESULT_OK the row at the stored shown position is removed, the
        // empty message appears if no row is left, and the stored position is reset to -1. This
        // branch requires appAdapter to be set, while the other branch checks for it.
        if (requestCode == Const.DELETE_APP) {
            if (resultCode == Activity.RESULT_OK) {
                appAdapter.remove(pos2);
                if (appAdapter.getItemCount() == 0) {
                    emText.setVisibility(View.VISIBLE);
                }
                share.edit().putInt("filteredPosition", -1).apply();
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.invalidate();
            } else {
                if (appAdapter != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            }
        }
        // Detail result: the rows are rebound in either case so that changes made in the dialog
        // appear.
        if (requestCode == Const.DETAIL_APP) {
            if (resultCode == Activity.RESULT_OK) {
                recyclerView.getAdapter().notifyDataSetChanged();

            } else {
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }
        // When "backupAppPos" holds an index, that entry of apps is replaced by a new App carrying
        // the backup icon string, the search is cleared, and the index is reset to -1. The index
        // addresses apps directly, as the pos extras do.
        if (requestCode == Const.DETAIL_APP) {
            // Defaults to true, so the backup check runs unless the preference has been set to
            // false.
            if (share.getBoolean("backupApp", true)) {
                int backupPos = share.getInt("backupAppPos", -1);
                if (backupPos != -1) {
                    String name = apps.get(backupPos).getName();
                    String apkPath = apps.get(backupPos).getApkPath();
                    searchView.setQuery("", false);
                    long size = apps.get(backupPos).getApkSize();
                    String packageName = apps.get(backupPos).getPackageName();
                    String date = apps.get(backupPos).getDate();
                    String version = apps.get(backupPos).getVersion();
                    String updated = apps.get(backupPos).getUpdateDate();
                    String iconPathBack = getResources().getString(R.string.list_app_backup);
                    App app = new App(name, apkPath, size, packageName, date, version, updated, iconPathBack);



                    apps.set(backupPos, app);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    share.edit().putInt("backupAppPos", -1).apply();

                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getReadStoragePermission() {
        // Requests read access only when it is not yet granted; both branches send the same
        // request, and the second also shows a toast.
        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Const.READ_EXTERNAL_PERMISSION);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Const.READ_EXTERNAL_PERMISSION);
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_permission_granted), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Const.READ_EXTERNAL_PERMISSION) {
            // An empty result array, which the platform sends when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_permission_granted), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_backup_activity_permission), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Returns listApp, which onCreateView sets to a new empty list each time the view is created.
     */
    public List<App> getPackSize() {
        return this.listApp;
    }


    /**
     * Chooses the unit by powers of 1024: below 1024 bytes, below 1,048,576, below 1024³, and
     * otherwise GiB. For 1536 bytes the KiB string gets 1.5; for 3,145,728 bytes the MiB string
     * gets 3.0. The number formats come from the string resources.
     */
    public String getHumanReadableSize(long bytes) {
        final String s;
        if (bytes < 1024) {
            s = String.format(getString(R.string.app_size_b), (double) bytes);
        } else if (bytes < Math.pow(1024, 2)) {

            s = String.format(getString(R.string.app_size_kib), (double) bytes / 1024);
        } else if (bytes < Math.pow(1024, 3)) {
            s = String.format(getString(R.string.app_size_mib), (double) bytes / (Math.pow(1024, 2)));
        } else {
            s = String.format(getString(R.string.app_size_gib), (double) bytes / (Math.pow(1024, 3)));
        }
        return s;
    }

    /**
     * Parses year/month/day strings (yyyy/MM/dd) into epoch milliseconds at midnight in the
     * default time zone. All date sorting goes through it, so App dates must use this format.
     */
    public long getDateMillis(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {

        }
        return date.getTime();
    }

    /**
     * Sorts in place by the "sortChoice" preference, default "Size": size largest first, name A to
     * Z, and install or update date oldest first. Any other value returns 0 for every pair, and
     * because Collections.sort is stable the order stays as it was.
     */
    public void sortByPreference(List<App> apps) {
        final String sort = share.getString("sortChoice", "Size");

        Collections.sort(apps, new Comparator<App>() {
            @Override
            public int compare(App app, App t1) {
                if (sort.equals("Size")) {
                    return Long.valueOf(t1.getApkSize()).compareTo(app.getApkSize());
                } else if (sort.equals("Name")) {
                    return app.getName().compareTo(t1.getName());
                } else if (sort.equals("install Date")) {
                    long date1 = getDateMillis(app.getDate());
                    long date2 = getDateMillis(t1.getDate());
                    return Long.valueOf(date1).compareTo(date2);
                } else if (sort.equals("Update Date")) {
                    long date1 = getDateMillis(app.getUpdateDate());
                    long date2 = getDateMillis(t1.getUpdateDate());
                    return Long.valueOf(date1).compareTo(date2);
                }
                return 0;
            }
        });
    }

    /**
     * Defaults to "Detail List"; any value other than "Detail List" or "Detail list With Card"
     * selects the 4-column grid.
     */
    public String getLayoutPreference() {
        return share.getString("layoutChoice", "Detail List");
    }

    /**
     * Only a change of "layoutChoice" reloads, and the reload always queries the database, even
     * when the current list came from the first scan.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("layoutChoice")) {
                getFromData(appKind, canBeMoved, sdCardApp);

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        share.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Loads non-system packages in the background: doInBackground lists them and saves each icon.
     * onPostExecute shows them sorted, using an adapter given an empty layout string, and then the
     * disk executor inserts a full getFastListApp2 scan and saves icons again.
     */
    private class AppLoader extends AsyncTask<Void, App, List<App>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSw.setRefreshing(true);

        }

        @Override
        protected List<App> doInBackground(Void... voids) {
            List<App> apps = getFastListApp();
            for (App v : apps) {
                Ref.saveIcon(v, pm, iconPath, share);
            }
            return apps;
        }

        public List<App> getFastListApp() {
            List<App> apps = new ArrayList<App>();
            for (PackageInfo pack : pm.getInstalledPackages(0)) {

                // Only packages without FLAG_SYSTEM are listed, so unlike getFastListApp2 this
                // excludes updated system apps.
                if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String name = pack.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                    Drawable drawable = pm.getApplicationIcon(pack.applicationInfo);
                    long apkSize = new File(pack.applicationInfo.publicSourceDir).length();
                    String version = pack.versionName;
                    long installTime = pack.firstInstallTime;
                    String installDate = ReferenceClass.getRefer(getActivity()).convertDateString(installTime);
                    long updateDate = pack.lastUpdateTime;
                    String updateDates = ReferenceClass.getRefer(getActivity()).convertDateString(updateDate);
                    String packageName = pack.packageName;
                    String iconFilePath = iconPath + "/" + packageName + ".png";
                    String apkPath = pack.applicationInfo.sourceDir;
                    // Uses the shorter App constructor, without the type or the storage flags.
                    App application = new App(name, apkPath, apkSize, packageName, installDate, version, updateDates, iconFilePath);
                    apps.add(application);
                }
            }
            return apps;
        }

        @Override
        protected void onProgressUpdate(App... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<App> a) {
            super.onPostExecute(a);
            mSw.setRefreshing(false);
            apps = a;
            sortByPreference(apps);
            appAdapter = new DownloadAdaper(getActivity(), apps, "");
            recyclerView.setAdapter(appAdapter);
            recyclerView.getAdapter().notifyDataSetChanged();

            AppExecutor.getsInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    mData.appDao().insertApps(getFastListApp2());
                    List<App> app = getFastListApp2();
                    for (App v : app) {
                        Ref.saveIcon(v, pm, iconPath, share);
                    }
                }
            });
        }
    }

}
