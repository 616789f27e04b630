/*
 * Starts the watcher activity with the license-check action and a RETRY extra of 1 or 0 taken from
 * restart, then hides the panel and stops the service. FLAG_ACTIVITY_NEW_TASK is needed because
 * the launch comes from a service context. The activity is started before stopSelf runs.
 */
package com.brasadex.android.edge;

import android.content.Intent;

import com.brasadex.android.edge.pro.R;

class LicenseCheckRunnable implements Runnable {

    final EdgeService service;
    final boolean restart;

    LicenseCheckRunnable(EdgeService service, boolean restart) {
        this.service = service;
        this.restart = restart;
    }

    @Override
    public void run() {

        Intent watcherIntent = new Intent(EdgeService.appContext, EdgeWatcherActivity.class);
        watcherIntent.setAction("com.brasadex.android.edge.action.CHECK_LICENSE");
        watcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        watcherIntent.putExtra(service.getString(R.string.RETRY), restart ? 1 : 0);
        service.startActivity(watcherIntent, service.animationOptions.toBundle());

        service.hidePanel();

        service.stopSelf();
    }

}
