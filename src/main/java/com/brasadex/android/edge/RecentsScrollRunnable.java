package com.brasadex.android.edge;

import android.view.View;

/**
 * Scrolls the recents row to the side the panel is aligned to, where its first entries sit.
 */
class RecentsScrollRunnable implements Runnable {

    final EdgeService service;

    RecentsScrollRunnable(EdgeService service) {
        this.service = service;
    }

    @Override
    public void run() {

        service.recentsScroll.fullScroll(service.leftAligned ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
    }

}
