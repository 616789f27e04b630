/*
 * Runnable form of fadeOutProgressBar(0), so the fade can be posted to run later.
 */
package com.brasadex.android.edge;

class HideRunnable implements Runnable {

    final EdgeService service;

    HideRunnable(EdgeService service) {
        this.service = service;
    }

    @Override
    public void run() {

        service.fadeOutProgressBar(0);
    }

}
