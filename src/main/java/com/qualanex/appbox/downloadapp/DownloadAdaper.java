/*
 * Binds App records to RecyclerView rows in one of four layouts chosen by a string, loads each
 * icon with Glide, and reports taps and long presses by adapter position through Listener. Rows
 * come from mFilteredList, which is either the caller's apps list object itself or a filtered copy
 * made by getFilter. remove and add change the shown list without notifying, so callers must
 * notify the adapter themselves. Filtering matches a lower-cased query against each app's name,
 * version, package name, date and APK path.
 */
package com.qualanex.appbox.downloadapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualanex.appbox.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is our adapter for the recycler view to display our apps in this format
 */
public class DownloadAdaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * mFilteredList starts as the same list object as apps. Until a non-empty filter replaces it,
     * add changes apps too.
     */
    private List<App> mFilteredList,apps;
    /**
     * May stay null; both click handlers check it before calling it.
     */
    public Listener listener;

    /**
     * Must equal one of the four exact strings tested in onCreateViewHolder. Note that the two
     * list names differ in the case of "list".
     */
    private String whatLayout;
    private Context context;
    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up here.
     */
    public DownloadAdaper(Context context, List<App> apps,String whatLayout) {
        this.context = context;
        this.apps = apps;
        this.mFilteredList = apps;
        this.whatLayout=whatLayout;
    }
    public void setListener(Listener listener){
        this.listener=listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = null;
        // viewType is ignored, so every row uses the same layout.
        if (whatLayout.equals("Grid")) {
            view = layoutInflater.inflate(R.layout.normal_grid, viewGroup, false);
        } else if (whatLayout.equals("Detail List")) {
            view = layoutInflater.inflate(R.layout.normal_list, viewGroup, false);
        } else if (whatLayout.equals("Detail list With Card")) {
            view = layoutInflater.inflate(R.layout.app_list, viewGroup, false);
        } else if (whatLayout.equals("Grid With Card")) {
            view = layoutInflater.inflate(R.layout.grid_with_card, viewGroup, false);
        }

        return (new AppViewHolder(view));
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int i) {
        AppViewHolder appHolder = (AppViewHolder) holder;
        appHolder.appName.setText(mFilteredList.get(i).getName());
        long size = mFilteredList.get(i).getApkSize();
        // findViewById returns null for ids a layout lacks. The detail texts are written only when
        // the install-date view was found.
        if (appHolder.date != null) {
            appHolder.date.setText(mFilteredList.get(i).getDate());
        }if (appHolder.date != null) {
            // Adds a "v" prefix, so version "2.3" is shown as "v2.3".
            appHolder.version.setText("v"+mFilteredList.get(i).getVersion());
        }if (appHolder.date != null) {
            appHolder.upDate.setText(mFilteredList.get(i).getUpdateDate());
        }if (appHolder.date != null) {
            appHolder.apkSize.setText(getHumanReadableSize(size));
        }
        // The launcher icon is shown while the image loads and again if the icon path fails to
        // load.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.ic_launcher);
        options.placeholder(R.drawable.ic_launcher);

        Glide.with(appHolder.itemView.getContext()).setDefaultRequestOptions(options).load(mFilteredList.get(i).getIconPath()).into(appHolder.appIcon);

        // The listeners are set again on every bind. getAdapterPosition is read at click time, so
        // it reflects removals made since binding, and it can be RecyclerView.NO_POSITION (-1)
        // while the layout is changing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener!=null){
                    listener.onLongClick(holder.getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;

                }
                return false;
            }
        });
    }
    interface Listener{
         void onClick(int pos);
        void onLongClick(int pos);
    }
    /**
     * Removes the shown row at i, from the full list too. The caller must notify the adapter
     * itself.
     */
    public void remove(int i) {
        // Removes by index from the shown list. When a filtered copy is shown, the same object is
        // also removed from apps; App does not override equals, so that match is by identity.
        App app = mFilteredList.remove(i);
        if (mFilteredList != apps) apps.remove(app);
    }

    @Override
    public long getItemId(int position) {
        // Reports the item's index in the full list. For example, if the filter shows apps' fourth
        // item in row 0, the id is 3.
        return  apps!=null? apps.indexOf(mFilteredList.get(position)):position;
    }

    public void add(App appData) {
        // When a filter is active, the new app goes only into the filtered copy, so it disappears
        // once the filter is cleared.
        mFilteredList.add(appData);
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // toLowerCase uses the default locale for both the query and the fields it is
                // compared with.
                String charString = charSequence.toString().toLowerCase();

                // An empty query restores the full list object itself, not a copy. This runs on a
                // worker thread: the shown list is only swapped in publishResults.
                List<App> filtered;
                if (charString.isEmpty()) {
                    filtered = apps;
                } else {
                    List<App> filteredList = new ArrayList<>();
                    for (App app : apps) {

                        // An app matches if any of the five fields contains the query; for
                        // example, the query "maps" matches the package "com.example.maps".
                        if (app.getName().toLowerCase().contains(charString) ||
                                app.getVersion().toLowerCase().contains(charString) ||
                                app.getPackageName().toLowerCase().contains(charString)||
                                app.getDate().toLowerCase().contains(charString)||
                                app.getApkPath().toLowerCase().contains(charString)) {

                            filteredList.add(app);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores a List<App>.
                mFilteredList = (List<App>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Looks up every view once. A field stays null when the inflated layout has no view with that
     * id.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        TextView appName, apkSize, version, date, upDate, backText, packageName, updateLabel, dateLabel;
        ImageView appIcon;

        CardView cardView;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.app_row);
            appName = itemView.findViewById(R.id.app_name);
            apkSize = itemView.findViewById(R.id.apk_size);
            appIcon = itemView.findViewById(R.id.app_icon);
            version = itemView.findViewById(R.id.version);
            date = itemView.findViewById(R.id.install_date);
            upDate = itemView.findViewById(R.id.app_update);
            backText = itemView.findViewById(R.id.backtext);
            packageName = itemView.findViewById(R.id.app_packageName);
            dateLabel = itemView.findViewById(R.id.installlabel);
            updateLabel = itemView.findViewById(R.id.updatelabel);
        }
    }
    //convert the size into human reading size

    public String getHumanReadableSize(long size) {
        // The thresholds are 1024, 1024² and 1024³. For example, 5,242,880 bytes divided by
        // 1,048,576 gives 5.0, which goes into the app_size_mib format.
        if (size < 1024L) {
            return String.format(context.getString(R.string.app_size_b), (double) size);
        } else if (size < Math.pow(1024, 2)) {
            return String.format(context.getString(R.string.app_size_kib), (double) size / 1024L);
        } else if (size < Math.pow(1024, 3)) {
            return String.format(context.getString(R.string.app_size_mib), (double) size / Math.pow(1024, 2));
        } else {
            return String.format(context.getString(R.string.app_size_gib), (double) size / Math.pow(1024, 3));
        }
    }


}
