/*
 * Holds an intent and launches it with the service's animation options when run, so an activity
 * start can be posted and run later.
 */
package com.brasadex.android.edge;

import android.content.Intent;

class StartActivityRunnable implements Runnable {

    final EdgeService service;
    final Intent intent;

    StartActivityRunnable(EdgeService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {

        service.startActivity(intent, service.animationOptions.toBundle());

    }

}
