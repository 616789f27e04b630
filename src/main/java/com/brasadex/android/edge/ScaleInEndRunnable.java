/*
 * End action of ScaleInRunnable's animation; it reaches the service through the outer runnable and
 * fades the progress bar out.
 */
package com.brasadex.android.edge;

class ScaleInEndRunnable implements Runnable {

    final ScaleInRunnable outer;

    ScaleInEndRunnable(ScaleInRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {

        outer.service.fadeOutProgressBar(0);
    }

}
