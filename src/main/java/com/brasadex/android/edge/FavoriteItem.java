package com.brasadex.android.edge;

/**
 * An entry of the favorites row: an app or a contact. The drag flags are set while an item is
 * dragged in edit mode and cleared whenever the row is redrawn.
 */
abstract class FavoriteItem {

    boolean selected, shifted, dragging;
    String key;
    int state;

    boolean isApp() {
        return this instanceof AppEntry;
    }

    boolean isAppEntry() {
        return this instanceof AppEntry;
    }

    boolean isContact() {
        return this instanceof ContactEntry;
    }

    public abstract boolean isHeader();

    public abstract boolean isSelectable();
}
