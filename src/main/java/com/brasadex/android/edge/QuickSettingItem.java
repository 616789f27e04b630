package com.brasadex.android.edge;

import android.graphics.drawable.Drawable;

/**
 * A quick-settings tile or a navigation or media button. key is the tile's text, one of the
 * qs_, nav_ or media_ strings, and picks the action; iconName names its drawable.
 */
class QuickSettingItem {

    String key, iconName;
    Drawable icon;
    int state;
    boolean checked, shifted, dragging;
}
