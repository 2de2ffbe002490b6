/*
 * RecyclerView adapter that shows BackUpApp entries as backup_row cards and filters them by a
 * case-insensitive name match. The full list, apps, and the shown list, mFilteredList, start as
 * one object. A non-empty query publishes a new list in their place, and an empty one publishes
 * apps again. remove and add change the lists without notifying, so the caller must notify
 * RecyclerView afterwards. Binding sets the stored icon drawable directly. Tapping a row passes
 * its shown-list position to the listener.
 */
package com.qualanex.appbox.backapp;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is typed on the base ViewHolder, so binding has to cast back to AppViewHolder.
 */
public class BackUpAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements Filterable {
    List<BackUpApp> apps,mFilteredList;
    Context mContext;
    public Listener listener;
    public BackUpAppAdapter(Context context, List<BackUpApp> apps){
        this.mContext = context;
        this.apps = apps;
        mFilteredList = this.apps;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public BackUpAppAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_row, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        // The cast holds because onCreateViewHolder creates no other holder type.
        final AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.appVer.setText("v "+mFilteredList.get(pos).getAppVer());
        // A null icon leaves the ImageView with no image.
        appViewHolder.appIcon.setImageDrawable(mFilteredList.get(pos).getIcon());
        appViewHolder.sizeText.setText(getHumanReadableSize(mFilteredList.get(pos).getApkSize()));
        appViewHolder.appStatus.setText(mFilteredList.get(pos).getInstallApp());
        appViewHolder.appName.setText(mFilteredList.get(pos).getNameBack());
        appViewHolder.appbackupDate.setText(mFilteredList.get(pos).getBackupDate());
        // pos indexes mFilteredList as it was at bind time. While a filter is active, that is not
        // the same index as one into apps.
        appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(pos);
                    }
                }
            });
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Removes the entry at this index of apps, and from the filtered copy too, without notifying.
     */
    public void remove(int position) {
        // position must index apps. It matches a click position only while no filter is set. When
        // both fields name one list, the second remove finds the entry already gone.
        mFilteredList.remove(apps.remove(position));
    }

    @Override
    public long getItemId(int position) {
        // The position the row has in apps, or -1 if the shown entry is not in apps.
        return apps != null ? apps.indexOf(mFilteredList.get(position)) : position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Appends to mFilteredList without notifying. While no filter is set, that list is apps itself.
     */
    public void add(BackUpApp apk) {
        // An entry added while a filter is active is not in apps, so the next filter run drops it.
        mFilteredList.add(apk);
    }


    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName, sizeText, appStatus, appbackupDate, appVer;
        CardView card;

        AppViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.backup_app_row_card);
            appName = itemView.findViewById(R.id.appNameTextView);
            appIcon = itemView.findViewById(R.id.iconApp);
            sizeText = itemView.findViewById(R.id.appSizeTextView);
            appStatus = itemView.findViewById(R.id.appStatusTextView);
            appbackupDate = itemView.findViewById(R.id.appbackupDateTextView);
            appVer = itemView.findViewById(R.id.appVersionTextView);

        }
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                String charString = charSequence.toString().toLowerCase();
                // An empty query restores the full list. Names match whatever their case, and
                // every nameBack must be non-null. This runs on a worker thread: the shown list
                // is only swapped in publishResults.
                List<BackUpApp> filtered;
                if (charString.isEmpty()) {
                    filtered = apps;
                } else {
                    List<BackUpApp> filteredList = new ArrayList<>();
                    for (BackUpApp backupClass : apps) {
                        if (backupClass.getNameBack().toLowerCase().contains(charString)) {
                            filteredList.add(backupClass);
                        }
                    }
                    filtered = filteredList;
                }
                results.values = filtered;
                return results;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. The cast holds because performFiltering always stores a
                // List<BackUpApp>.
                mFilteredList = (List<BackUpApp>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Method to make received size readable
     *
     * @param apkSize Apk file size in long value
     * @return Apk file readable size in String
     */
    private String getHumanReadableSize(long apkSize) {
        // Uses the largest 1024 power below the size. Example: 3145728 is at least 1024² but below
        // 1024³, so app_size_mib receives 3145728 / 1024² = 3.0.
        if (apkSize < 1024) {
            return String.format(mContext.getString(R.string.app_size_b), (double) apkSize);
        } else if (apkSize < Math.pow(1024, 2)) {
            return String.format(mContext.getString(R.string.app_size_kib), (double) apkSize / 1024);
        } else if (apkSize < Math.pow(1024, 3)) {
            return String.format(mContext.getString(R.string.app_size_mib), (double) apkSize / Math.pow(1024, 2));
        } else {
            return String.format(mContext.getString(R.string.app_size_gib), (double) apkSize / Math.pow(1024, 3));
        }
    }
    /**
     * onClick receives the shown-list position set in onBindViewHolder.
     */
    interface Listener {
        void onClick(int pos);
        void onLongClick(int pos);
    }
}
