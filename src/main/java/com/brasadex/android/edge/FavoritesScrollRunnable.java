package com.brasadex.android.edge;

import android.view.View;

/**
 * Scrolls the favorites row to the side the panel is aligned to, where its first entries sit.
 */
class FavoritesScrollRunnable implements Runnable {

    final EdgeService service;

    FavoritesScrollRunnable(EdgeService service) {
        this.service = service;
    }

    @Override
    public void run() {

        service.favoritesScroll.fullScroll(service.leftAligned ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
    }

}
