/*
 * Scrolls both the favorites row and the quick settings row to their right ends with
 * fullScroll(FOCUS_RIGHT), in a form that can be posted to run later.
 */
package com.brasadex.android.edge;

import android.view.View;

class ScrollToEndRunnable implements Runnable {

    final EdgeService service;

    ScrollToEndRunnable(EdgeService service) {
        this.service = service;
    }

    @Override
    public void run() {

        service.favoritesScroll.fullScroll(View.FOCUS_RIGHT);

        service.quickSettingsScroll.fullScroll(View.FOCUS_RIGHT);
    }

}
