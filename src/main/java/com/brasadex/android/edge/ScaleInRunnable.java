/*
 * Resets the progress bar's horizontal scale to zero before making it visible, so it never shows
 * at an old scale. It then grows it to full width over 1200 ms with deceleration, and
 * ScaleInEndRunnable fades it out at the end.
 */
package com.brasadex.android.edge;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

class ScaleInRunnable implements Runnable {

    final EdgeService service;

    ScaleInRunnable(EdgeService service) {
        this.service = service;
    }

    @Override
    public void run() {

        service.progressBar.setScaleX(0.0f);
        service.progressBar.setVisibility(View.VISIBLE);

        service.progressBar.animate()
                .scaleX(1.0f)
                .setDuration(1200)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new ScaleInEndRunnable(this))
                .start();
    }

}
