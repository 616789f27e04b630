package com.brasadex.android.edge;

/**
 * Applies the panel's layout params again, so a changed dim amount takes effect.
 */
class DimPanelRunnable implements Runnable {

    final EdgeService service;

    DimPanelRunnable(EdgeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The panel may be gone by the time this runs.
        if (service.mainPanel.getParent() != null) {
            service.windowManager.updateViewLayout(service.mainPanel, service.mainLayoutParams);
        }
    }

}
