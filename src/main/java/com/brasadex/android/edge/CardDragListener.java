/*
 * Reorders or deletes items in the card's favorites row or quick settings row while one of them is
 * dragged. On drag start it picks the row, finds the child whose item is flagged as dragging,
 * records that child's index as the drop index and marks every earlier child as shifted. As the
 * drag moves, each neighbour whose centre the finger crosses slides one slot and moves the drop
 * index. The remove button turns red while the finger is over it, and the row auto-scrolls near
 * the card edges. On drop the service list is edited and the row is reloaded.
 */
package com.brasadex.android.edge;

import android.graphics.Color;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.brasadex.android.edge.pro.R;

class CardDragListener implements View.OnDragListener {

    // 1 = favorites row, 2 = quick settings row
    int dragSource;
    /**
     * Child index at which the dragged quick setting will be inserted. It starts at the item's own
     * index and moves by one each time a neighbour shifts or unshifts.
     */
    int quickSettingDropIndex;
    /**
     * Same as quickSettingDropIndex, for the favorites row, counted in layout child positions.
     */
    int favoriteDropIndex;
    /**
     * Tag object of the dragged child, found on drag start and reinserted into the service list on
     * drop.
     */
    QuickSettingItem draggedQuickSetting;
    /**
     * Its key is overwritten on drag start with the label or display name, the string later used
     * to match list entries.
     */
    FavoriteItem draggedItem;

    final EdgeService service;

    CardDragListener(EdgeService service) {
        this.service = service;
    }

    /**
     * Returns true for every event. Under Android's drag contract, true at ACTION_DRAG_STARTED is
     * what keeps LOCATION and DROP events coming to this view.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {

        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {

            // The visible row decides the source: quick settings when its scroll view is visible,
            // favorites otherwise. dragSource keeps this value until the next drag start.
            if (service.quickSettingsScroll.getVisibility() == View.VISIBLE) {

                dragSource = 2;

                for (int i = 0; i < service.quickSettingsLayout.getChildCount(); i++) {

                    QuickSettingItem quickSettingItem = (QuickSettingItem) ((ImageView) service.quickSettingsLayout.getChildAt(i)).getTag();

                    if (quickSettingItem.dragging) {

                        draggedQuickSetting = quickSettingItem;
                        quickSettingDropIndex = i;
                        break;

                    } else {

                        // Every child before the dragged one counts as already passed by the
                        // finger, so shifted means left of the drop position. For example, with A,
                        // B, C (dragged), D, E, the items A and B are shifted and the drop index
                        // is 2.
                        quickSettingItem.shifted = true;
                    }
                }
            } else {

                dragSource = 1;

                for (int j = 0; j < service.favoritesLayout.getChildCount(); j++) {

                    FavoriteItem favoriteItem = (FavoriteItem) ((ImageView) service.favoritesLayout.getChildAt(j)).getTag();

                    if (favoriteItem.dragging) {

                        draggedItem = favoriteItem;
                        // Matching during the drag and on drop uses this string, so favorites that
                        // share a label or name are treated as the same item.
                        draggedItem.key = favoriteItem.isApp() ? ((AppEntry) favoriteItem).label : ((ContactEntry) favoriteItem).displayName;
                        favoriteDropIndex = j;
                        break;

                    } else {

                        favoriteItem.shifted = true;
                    }

                }

            }

            // The remove button replaces the done button for the length of the drag; both are
            // swapped back on drop.
            service.doneButton.setVisibility(View.INVISIBLE);
            service.removeButton.setVisibility(View.VISIBLE);
        }

        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {

            if (dragSource == 2) {

                for (int i = 0; i < service.quickSettingsLayout.getChildCount(); i++) {

                    ImageView icon = (ImageView) service.quickSettingsLayout.getChildAt(i);

                    QuickSettingItem quickSettingItem = ((QuickSettingItem) icon.getTag());

                    // Subtracting the row's scrollX turns the child's content x into the visible
                    // position that the drag x is compared with. The dragged item itself is
                    // skipped by key.
                    if (event.getX() > (icon.getX() + icon.getWidth() / 2) - service.quickSettingsScroll.getScrollX() &&
                            !quickSettingItem.shifted && !quickSettingItem.key.equals(draggedQuickSetting.key)) {

                        // Crossing a neighbour's centre rightwards moves that neighbour left by
                        // iconSize plus 16dp and moves the drop point one step right. For example,
                        // when the finger passes D's centre, D slides left and the drop index goes
                        // from 2 to 3.
                        quickSettingItem.shifted = true;
                        quickSettingDropIndex++;
                        icon.animate()
                                .xBy(-EdgeService.iconSize - QuickSettingsActions.dpToPx(EdgeService.appContext, 16))
                                .setInterpolator(new DecelerateInterpolator())
                                .setDuration(250)
                                .start();

                    } else if (event.getX() < (icon.getX() + icon.getWidth() / 2) - service.quickSettingsScroll.getScrollX() &&
                            quickSettingItem.shifted && !quickSettingItem.key.equals(draggedQuickSetting.key)) {

                        // Moving back left over a shifted neighbour undoes the shift: it slides
                        // right and the drop index falls by one.
                        quickSettingItem.shifted = false;
                        quickSettingDropIndex--;
                        icon.animate()
                                .xBy(EdgeService.iconSize + QuickSettingsActions.dpToPx(EdgeService.appContext, 16))
                                .setInterpolator(new DecelerateInterpolator())
                                .setDuration(250)
                                .start();
                    }

                }

            } else if (dragSource == 1) {

                for (int j = 0; j < service.favoritesLayout.getChildCount(); j++) {

                    ImageView favoriteView = (ImageView) service.favoritesLayout.getChildAt(j);

                    FavoriteItem favoriteItem = (FavoriteItem) favoriteView.getTag();

                    // The favorites button child is never shifted.
                    if (favoriteView != service.favoritesButton) {

                        if (event.getX() > (favoriteView.getX() + favoriteView.getWidth() / 2) - service.favoritesScroll.getScrollX() &&
                                !favoriteItem.shifted && ((favoriteItem.isApp() && !((AppEntry) favoriteItem).label.equals(draggedItem.key)) ||
                                (favoriteItem.isContact() && !((ContactEntry) favoriteItem).displayName.equals(draggedItem.key)))) {

                            favoriteItem.shifted = true;
                            favoriteDropIndex++;
                            favoriteView.animate()
                                    .xBy(-EdgeService.iconSize - QuickSettingsActions.dpToPx(EdgeService.appContext, 16))
                                    .setInterpolator(new DecelerateInterpolator())
                                    .setDuration(250)
                                    .start();

                        } else if (event.getX() < (favoriteView.getX() + favoriteView.getWidth() / 2) - service.favoritesScroll.getScrollX() &&
                                favoriteItem.shifted && ((favoriteItem.isApp() && !((AppEntry) favoriteItem).label.equals(draggedItem.key)) ||
                                (favoriteItem.isContact() && !((ContactEntry) favoriteItem).displayName.equals(draggedItem.key)))) {

                            favoriteItem.shifted = false;
                            favoriteDropIndex--;
                            favoriteView.animate()
                                    .xBy(EdgeService.iconSize + QuickSettingsActions.dpToPx(EdgeService.appContext, 16))
                                    .setInterpolator(new DecelerateInterpolator())
                                    .setDuration(250)
                                    .start();
                        }
                    }
                }
            }

            // The remove button is red only while the drag y lies strictly inside its vertical
            // extent. The same test decides removal on drop.
            if (event.getY() > service.removeButton.getY() &&
                    event.getY() < service.removeButton.getY() + service.removeButton.getHeight()) {

                service.removeButton.setBackgroundDrawable(service.getResources().getDrawable(R.drawable.ic_btn_remove_red));
                service.removeButton.setTextColor(Color.RED);
            } else {

                service.removeButton.setBackgroundDrawable(service.getResources().getDrawable(R.drawable.ic_btn_remove));
                service.removeButton.setTextColor(Color.WHITE);
            }

            // Within rowHeight of either card edge, the active row scrolls by the distance into
            // that band, so it scrolls faster nearer the edge. For example, with rowHeight 100, x
            // 30 scrolls by -70; with cardWidth 1000, x 960 scrolls by 100 - 40 = 60.
            if (event.getX() < service.rowHeight) {

                (dragSource == 1 ? service.favoritesScroll : service.quickSettingsScroll)
                        .smoothScrollBy((int) (event.getX() - service.rowHeight), 0);

            } else if (event.getX() > service.getCardWidth() - service.rowHeight) {

                (dragSource == 1 ? service.favoritesScroll : service.quickSettingsScroll)
                        .smoothScrollBy((int) (service.rowHeight - (service.getCardWidth() - event.getX())), 0);

            }
        }

        if (event.getAction() == DragEvent.ACTION_DROP) {

            if (dragSource == 2) {

                if (event.getY() > service.removeButton.getY() &&
                        event.getY() < service.removeButton.getY() + service.removeButton.getHeight()) {

                    // Removal deletes the first list entry with the dragged key, and nothing is
                    // reinserted.
                    for (int i = 0; i < service.quickSettings.size(); i++) {
                        if (service.quickSettings.get(i).key.equals(draggedQuickSetting.key)) {
                            service.quickSettings.remove(i);
                            break;
                        }
                    }

                } else {

                    for (int i = 0; i < service.quickSettings.size(); i++) {
                        if (service.quickSettings.get(i).key.equals(draggedQuickSetting.key)) {
                            // The list entry's state is copied onto the dragged tag object before
                            // the entry is removed, so the reinserted object keeps it. For
                            // example, A, B, C, D, E with C dropped at index 3 becomes A, B, D, E
                            // and then A, B, D, C, E.
                            draggedQuickSetting.state = service.quickSettings.get(i).state;
                            service.quickSettings.remove(i);
                            break;
                        }
                    }

                    service.quickSettings.add(quickSettingDropIndex, draggedQuickSetting);
                }

                // Reloads the quick settings row from the edited list.
                service.loadQuickSettings(false);

            } else if (dragSource == 1) {

                if (event.getY() > service.removeButton.getY() &&
                        event.getY() < service.removeButton.getY() + service.removeButton.getHeight()) {

                    for (int i = 0; i < service.favorites.size(); i++) {

                        if ((service.favorites.get(i).isApp() && ((AppEntry) service.favorites.get(i)).label.equals(draggedItem.key)) ||
                                (service.favorites.get(i).isContact() && ((ContactEntry) service.favorites.get(i)).displayName.equals(draggedItem.key))) {

                            service.favorites.remove(i);
                            break;
                        }

                    }

                } else {

                    for (int i = 0; i < service.favorites.size(); i++) {

                        if ((service.favorites.get(i).isApp() && ((AppEntry) service.favorites.get(i)).label.equals(draggedItem.key)) ||
                                (service.favorites.get(i).isContact() && ((ContactEntry) service.favorites.get(i)).displayName.equals(draggedItem.key))) {

                            // Same state transfer as for quick settings, with the cast chosen by
                            // whether the item is an app or a contact.
                            if (draggedItem.isApp()) {
                                ((AppEntry) draggedItem).state = ((AppEntry) service.favorites.get(i)).state;
                            } else if (draggedItem.isContact()) {
                                ((ContactEntry) draggedItem).state = ((ContactEntry) service.favorites.get(i)).state;
                            }

                            service.favorites.remove(i);
                            break;
                        }

                    }

                    // Here the list position is one less than the layout child index held in
                    // favoriteDropIndex.
                    service.favorites.add(favoriteDropIndex - 1, draggedItem);

                }

                // Reloads the favorites row from the edited list.
                service.loadFavorites();
            }

            // Restores the buttons that were swapped at drag start.
            service.removeButton.setVisibility(View.GONE);
            service.doneButton.setVisibility(View.VISIBLE);

        }

        return true;
    }

}
