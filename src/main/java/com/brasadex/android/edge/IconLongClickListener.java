package com.brasadex.android.edge;

import android.view.View;

/**
 * In edit mode, a long press on a tile or a favorite starts dragging it. CardDragListener finds
 * the dragged item by its flag and handles the rest of the drag.
 */
class IconLongClickListener implements View.OnLongClickListener {

    final EdgeService service;

    IconLongClickListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View v) {

        if (!service.editMode) {
            return false;
        }
        Object tag = v.getTag();
        if (tag instanceof QuickSettingItem) {
            ((QuickSettingItem) tag).dragging = true;
        } else if (tag instanceof FavoriteItem) {
            ((FavoriteItem) tag).dragging = true;
        }
        v.startDrag(null, new View.DragShadowBuilder(v), tag, 0);
        return true;
    }

}
