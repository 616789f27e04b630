package com.brasadex.android.edge;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    boolean isContact() {
        return this instanceof ContactEntry;
    }

    public abstract boolean isHeader();

    public abstract boolean isSelectable();

    private static final Pattern STORED_CONTACT = Pattern.compile("(.*):([^:]*):(\\d+):(1)");
    private static final Pattern STORED_APP = Pattern.compile("([^:]*):(.*?):(\\d+)(?::(0))?");

    /**
     * Splits a stored favorite, "displayName:number:order:1", "packageName:label:order:0" or
     * "packageName:label:order", into those fields. Only a display name or a label may hold ':',
     * so the other fields are read from the ends. Any other string is split at every ':'.
     */
    static String[] splitStored(String stored) {
        Matcher m = STORED_CONTACT.matcher(stored);
        if (!m.matches() && !(m = STORED_APP.matcher(stored)).matches()) {
            return stored.split(":");
        }
        return m.group(4) == null ? new String[] { m.group(1), m.group(2), m.group(3) }
                : new String[] { m.group(1), m.group(2), m.group(3), m.group(4) };
    }
}
