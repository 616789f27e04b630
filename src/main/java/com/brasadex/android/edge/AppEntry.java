package com.brasadex.android.edge;

import android.graphics.drawable.Drawable;

/**
 * Holds the data for an installed app: its package, label and icon.
 */
class AppEntry extends FavoriteItem implements Comparable<Object> {

    String packageName, label;
    Drawable icon;
    boolean checked = false;
    int sortOrder;

    /**
     * Orders apps by label, ignoring case, as ContactEntry orders contacts by name.
     */
    @Override
    public int compareTo(Object o) {
        return label.compareToIgnoreCase(((AppEntry) o).label);
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
