/*
 * Binds a list of Item entries to rows of the file_view layout, showing each item's drawable and
 * its name, data and date texts.
 */
package com.qualanex.appbox.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualanex.appbox.Item;
import com.qualanex.appbox.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Item> {
    private Context context;
    private int resource;
    private List<Item> items;
    public FileArrayAdapter(Context context, int resource,
                            List<Item> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        // Same list given to super, so the count ArrayAdapter reports and the indexes used here
        // refer to the same data.
        this.items = objects;

    }

    @Override
    public Item getItem(int i) {

        return this.items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row carries over.
        convertView = inflater.inflate(R.layout.file_view, parent, false);

        Item o = items.get(position);
        // A null entry gives an unfilled row.
        if (o != null) {

            TextView t1 = convertView.findViewById(R.id.TextView01);
            TextView t2 = convertView.findViewById(R.id.TextView02);
            TextView t3 = convertView.findViewById(R.id.TextViewDate);

            ImageView imageView = convertView.findViewById(R.id.fd_Icon1);
            imageView.setImageDrawable(o.getImage());


            // Each text view is set only if the layout has it.
            if (t1 != null)
                t1.setText(o.getName());
            if (t2 != null)
                t2.setText(o.getData());
            if (t3 != null)
                t3.setText(o.getDate());
        }
        return convertView;
    }
}
