/*
 * RecyclerView adapter that shows AllApkUntil entries as backup_row cards and filters them by
 * name. The adapter keeps the full list, apps, and the list the rows show, mFilteredList. Both
 * start as the same object, and only publishResults of the filter swaps in a new one. Each bind
 * fills the text fields at once and queues a Glide decode of the entry's icon bytes. A tap reports
 * the row's position in the shown list to the listener, if one is set.
 */
package com.qualanex.appbox.allapps;

import android.content.Context;
import android.os.Handler;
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

public class BackUpAppAdapter1 extends RecyclerView.Adapter<BackUpAppAdapter1.AppViewHolder> implements Filterable {
    /**
     * apps is the full list and mFilteredList is what rows are drawn from. They are the same list
     * object until a non-empty query publishes its own result.
     */
    List<AllApkUntil> apps,mFilteredList;
    Context mContext;
    public Listener listener;
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * in the rows once the adapter is notified.
     */
    BackUpAppAdapter1(Context context, List<AllApkUntil> apps){
        this.mContext = context;
        this.apps = apps;
        mFilteredList = this.apps;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_row, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder appViewHolder, final int position) {
        // The icon load is posted to the current thread's looper and runs after this bind returns.
        // It loads the bytes of the row bound now, whatever the list holds by then.
        final byte[] draw = mFilteredList.get(position).getDraw();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The launcher icon is shown while the bytes decode and again if the load fails.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.ic_launcher);
                requestOptions.error(R.drawable.ic_launcher);
                Glide.with(appViewHolder.itemView.getContext())
                        .setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(draw)
                        .into(appViewHolder.appIcon);
            }
        });

        appViewHolder.verText.setText("v "+mFilteredList.get(position).getAppVer());
        // Example: an apkSize of 2048 is shown as 2.0 through the app_size_kib format.
        appViewHolder.sizeText.setText(getHumanReadableSize(mFilteredList.get(position).getApkSize()));
        appViewHolder.appStatus.setText(mFilteredList.get(position).getInstallApp());
        appViewHolder.appName.setText(mFilteredList.get(position).getNameBack());
        appViewHolder.appbackupDate.setText(mFilteredList.get(position).getBackupDate());
            // position is an index into mFilteredList at bind time. While a filter is active it
            // differs from the index into apps, so a listener has to resolve it against the shown
            // list.
            appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });

    }

    @Override
    public int getItemCount() {
        // The count follows the shown list, so a filter shrinks it.
        return mFilteredList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row's index in apps, so a filtered row still names its entry there.
        return apps.indexOf(mFilteredList.get(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Appends to apps only and sends no notification. The row appears while no filter is set,
     * because mFilteredList is then the same list; otherwise it appears only after the next filter
     * run and a notify.
     */
    public void add(AllApkUntil apk) {
        apps.add(apk);
    }

    /**
     * Looks up the row's views once so each rebind only sets their contents.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName, sizeText, appStatus, appbackupDate, verText;
        CardView card;

        AppViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.backup_app_row_card);
            appName = itemView.findViewById(R.id.appNameTextView);
            appIcon = itemView.findViewById(R.id.iconApp);
            sizeText = itemView.findViewById(R.id.appSizeTextView);
            appStatus = itemView.findViewById(R.id.appStatusTextView);
            appbackupDate = itemView.findViewById(R.id.appbackupDateTextView);
            verText = itemView.findViewById(R.id.appVersionTextView);

        }
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // The query is lowercased with the default locale to match the names, which are
                // lowercased the same way.
                String charString = charSequence.toString().toLowerCase();
                // Runs on a worker thread: the shown list is only swapped in publishResults.
                List<AllApkUntil> filtered;
                if (charString.isEmpty()) {
                    // An empty query publishes apps itself, not a copy, so the two lists become
                    // one object again.
                    filtered = apps;
                } else {
                    List<AllApkUntil> filteredList = new ArrayList<>();
                    for (AllApkUntil apk : apps) {
                        // A substring match: the query "map" keeps an entry named "Street Maps". A
                        // null nameBack would throw here.
                        if (apk.getNameBack().toLowerCase().contains(charString)) {
                            filteredList.add(apk);
                        }
                    }
                    filtered = filteredList;
                }
                results.values = filtered;
                return results;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. The cast holds because performFiltering always puts a
                // List<AllApkUntil> in values.
                mFilteredList = (List<AllApkUntil>) filterResults.values;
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
        // Picks the largest 1024 power below the size. Example: 1536 is not below 1024 but is
        // below 1024², so it goes to app_size_kib as 1536 / 1024 = 1.5. Each format string gets a
        // double. A negative size takes the first branch.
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
     * onClick receives the shown-list position from the row's click listener.
     */
    interface Listener {
        void onClick(int pos);
        void onLongClick(int pos);
    }
}
