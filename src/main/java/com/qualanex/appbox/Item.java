package com.qualanex.appbox;

import android.graphics.drawable.Drawable;

/**
 * One row of FileChooser: a folder's name, its item count, its date and path, and its icon.
 * Rows sort by name, ignoring case.
 */
public class Item implements Comparable<Item> {
    private final String name, data, date, path;
    private final Drawable image;

    public Item(String name, String data, String date, String path, Drawable image) {
        this.name = name;
        this.data = data;
        this.date = date;
        this.path = path;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public Drawable getImage() {
        return image;
    }

    @Override
    public int compareTo(Item item) {
        return name.compareToIgnoreCase(item.getName());
    }
}
