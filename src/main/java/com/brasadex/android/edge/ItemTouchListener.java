/*
 * Turns one continuous touch into navigation of the card. A press vibrates and opens the panel at
 * the raw touch point. While the finger moves, its raw y is matched against bands stacked from the
 * main panel's screen top: info, then quick settings, recents, favorites and navigation. The
 * matching row scrolls in proportion to x, and the child under the finger is dimmed and its label
 * shown. On release the child under the finger is clicked, the label and panel are hidden, and a
 * first run outside edit mode is recorded.
 */
package com.brasadex.android.edge;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.android.edge.pro.R;

class ItemTouchListener implements View.OnTouchListener {

    final EdgeService service;

    ItemTouchListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Records which edge window the touch came from; any other view counts as not left
        // aligned.
        service.leftAligned = (v == service.leftEdgeWindow);

        // Raw coordinates are screen based, matching the screen location read from the main panel
        // below.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int localX = (int) event.getX();
        int localY = (int) event.getY();

        // scroll offsets proportional to the finger position across the card
        int recentsScroll = (service.recentsLayout.getWidth() - service.recentsScroll.getWidth()) *
                x / service.getCardWidth();

        // Each offset is (content width - viewport width) * x / card width, multiplied before
        // dividing. For example, content 1500, viewport 500, card 1000 and x 400 give 400; x 0
        // gives 0, and x at the card width gives the full range.
        int favoritesScroll = (service.favoritesLayout.getWidth() - service.favoritesScroll.getWidth()) *
                x / service.getCardWidth();

        int quickSettingsScroll = (service.quickSettingsLayout.getWidth() - service.quickSettingsScroll.getWidth()) *
                x / service.getCardWidth();

        int[] mainPanelLocation = new int[2];

        // Fills the array with the panel's screen position; only the y at index 1 is used, as the
        // top of the band stack.
        service.mainPanel.getLocationOnScreen(mainPanelLocation);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            service.vibrateFeedback();

            // Opens the panel at the raw press point.
            service.showPanel(x, y);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // The recents band lies between infoHeight + quickSettingsHeight and that sum plus
            // recentsHeight below the panel top. Bounds are strict, so a y exactly on a boundary
            // matches no band.
            if (y > mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight) {

                // Recents scroll smoothly, while the favorites and quick settings rows jump
                // straight to their offset with scrollTo.
                service.recentsScroll.smoothScrollTo(recentsScroll, 0);

                for (int i = 0; i < service.recentsLayout.getChildCount(); i++) {

                    // TextView children are skipped without a cast, and the recents button is
                    // never highlighted.
                    if (!(service.recentsLayout.getChildAt(i) instanceof TextView)) {

                        ImageView recentView = (ImageView) service.recentsLayout.getChildAt(i);

                        // The hit test uses the offset computed above, not the row's current
                        // scroll position. For example, a child at content x 600 with width 100
                        // and an offset of 400 covers x 200 to 300.
                        if (x > recentView.getX() - recentsScroll &&
                                x < recentView.getX() + recentView.getWidth() - recentsScroll &&
                                recentView != service.recentsButton) {

                            // The child under the finger is dimmed to half alpha and labelled;
                            // children not under the finger go back to full alpha.
                            recentView.setAlpha(0.5f);

                            // The label is the app label or the contact display name, chosen by
                            // isApp.
                            String recentName = ((FavoriteItem) recentView.getTag()).isApp() ? ((AppEntry) recentView.getTag()).label : ((ContactEntry) recentView.getTag()).displayName;

                            service.showLabel(recentName);

                        } else {

                            recentView.setAlpha(1.0f);
                        }
                    }

                }

            } else if (y > mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight + service.favoritesHeight) {

                service.favoritesScroll.scrollTo(favoritesScroll, 0);

                for (int i = 0; i < service.favoritesLayout.getChildCount(); i++) {

                    ImageView favoriteView = (ImageView) service.favoritesLayout.getChildAt(i);

                    if (x > favoriteView.getX() - favoritesScroll && x < favoriteView.getX() + favoriteView.getWidth() - favoritesScroll &&
                            favoriteView != service.favoritesButton) {

                        favoriteView.setAlpha(0.5f);

                        String favoriteName = ((FavoriteItem) favoriteView.getTag()).isApp() ? ((AppEntry) favoriteView.getTag()).label : ((ContactEntry) favoriteView.getTag()).displayName;

                        service.showLabel(favoriteName);

                    } else {

                        favoriteView.setAlpha(1.0f);

                    }

                }

            } else if (y > mainPanelLocation[1] + service.infoHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight) {

                service.quickSettingsScroll.scrollTo(quickSettingsScroll, 0);

                for (int i = 0; i < service.quickSettingsLayout.getChildCount(); i++) {

                    ImageView icon = (ImageView) service.quickSettingsLayout.getChildAt(i);

                    if (x > icon.getX() - quickSettingsScroll && x < icon.getX() + icon.getWidth() - quickSettingsScroll) {

                        icon.setAlpha(0.5f);

                        service.showLabel(((QuickSettingItem) icon.getTag()).key);

                    } else {

                        icon.setAlpha(1.0f);
                    }

                }

            } else if (y > mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight + service.favoritesHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight + service.favoritesHeight + service.navigationHeight) {

                // A left-aligned card chooses navigation when x is under five eighths of the card
                // width, and a right-aligned one when x is over three eighths; otherwise the media
                // controls are used. The width is divided by 8 first, so with a width of 1000 the
                // cut falls at 625 or 375.
                LinearLayout layout = (service.leftAligned && x < service.getCardWidth() / 8 * 5) ||
                        (!service.leftAligned && x > service.getCardWidth() / 8 * 3) ? service.navigationLayout : service.mediaLayout;

                for (int n = 0; n < layout.getChildCount(); n++) {

                    ImageView quickSetting = (ImageView) layout.getChildAt(n);

                    // These rows are not scrolled, so the child x is compared without an offset.
                    if (x > quickSetting.getX() && x < quickSetting.getX() + quickSetting.getWidth()) {

                        quickSetting.setAlpha(0.5f);

                        service.showLabel(((QuickSettingItem) quickSetting.getTag()).key);

                    } else {

                        quickSetting.setAlpha(1.0f);

                    }

                }

            } else {

                // Outside every band, including exactly on a boundary, the label is hidden.
                service.hideLabel();
            }

        }

        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (y > mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight) {

                for (int i = 0; i < service.recentsLayout.getChildCount(); i++) {

                    if (!(service.recentsLayout.getChildAt(i) instanceof TextView)) {

                        ImageView recentView = (ImageView) service.recentsLayout.getChildAt(i);

                        if (x > recentView.getX() - recentsScroll && x < recentView.getX() +
                                recentView.getWidth() - recentsScroll && recentView != service.recentsButton) {

                            // For recents and favorites the panel is hidden before the child's
                            // click runs.
                            service.hidePanel();

                            recentView.performClick();
                        }
                    }
                }
            } else if (y > mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight + service.favoritesHeight) {

                for (int i = 0; i < service.favoritesLayout.getChildCount(); i++) {

                    ImageView favoriteView = (ImageView) service.favoritesLayout.getChildAt(i);

                    if (x > favoriteView.getX() - favoritesScroll && x < favoriteView.getX() +
                            favoriteView.getWidth() - favoritesScroll && favoriteView != service.favoritesButton) {

                        service.hidePanel();

                        favoriteView.performClick();
                    }
                }
            } else if (y > mainPanelLocation[1] + service.infoHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight) {

                // Quick settings re-apply the scroll before clicking, and the panel stays open
                // until the unconditional hide below.
                service.quickSettingsScroll.scrollTo(quickSettingsScroll, 0);

                for (int i = 0; i < service.quickSettingsLayout.getChildCount(); i++) {

                    ImageView icon = (ImageView) service.quickSettingsLayout.getChildAt(i);

                    if (x > icon.getX() - quickSettingsScroll &&
                            x < icon.getX() + icon.getWidth() - quickSettingsScroll) {

                        icon.performClick();

                    }

                }

            } else if (y > mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight + service.favoritesHeight &&
                    y < mainPanelLocation[1] + service.infoHeight + service.quickSettingsHeight + service.recentsHeight + service.favoritesHeight + service.navigationHeight) {

                LinearLayout layout = (service.leftAligned && x < service.getCardWidth() / 8 * 5) ||
                        (!service.leftAligned && x > service.getCardWidth() / 8 * 3) ? service.navigationLayout : service.mediaLayout;

                for (int n = 0; n < layout.getChildCount(); n++) {

                    ImageView quickSetting = (ImageView) layout.getChildAt(n);

                    if (x > quickSetting.getX() && x < quickSetting.getX() + quickSetting.getWidth()) {

                        quickSetting.performClick();

                    }

                }

            }

            // Every release ends with the label and panel hidden, whether or not a child was
            // clicked.
            service.hideLabel();

            service.hidePanel();

            // A completed touch outside edit mode clears the first-run flag in the preferences and
            // in the static field, then sends message 13 to the client. This happens only while
            // isFirstRun is still true.
            if (EdgeService.isFirstRun && !service.editMode) {

                EdgeService.prefs.edit().putBoolean(service.getString(R.string.pref_first_run_service), false).apply();
                EdgeService.isFirstRun = false;

                service.sendToClient(13);
            }

        }

        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }

}
