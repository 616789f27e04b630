package com.brasadex.android.edge;

import android.view.ViewTreeObserver;

/**
 * Starts the reveal of the apps card once the panel has been laid out, from the side the panel
 * is aligned to.
 */
class PanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final EdgeService service;

    PanelLayoutListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onGlobalLayout() {
        // Runs once per showing; showPanel adds a new listener each time.
        service.appsCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int width = service.appsCard.getWidth();
        int height = service.appsCard.getHeight();
        int x = service.leftAligned ? 0 : width;
        int y = height / 2;
        // The farthest corner from the centre, so the circle ends covering the whole card.
        int radius = (int) Math.hypot(width, y);
        service.revealAnimation(service.appsCard, x, y, radius, true);
    }

}
