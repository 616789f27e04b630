package com.brasadex.android.edge;

/**
 * Callback b applies the same rule as AnimationEndListener.onAnimationEnd. Callbacks a and c do
 * nothing.
 */
class ServiceAnimatorListener implements com.a.a.a.a_2 {

    final EdgeService service;
    final boolean dismiss;

    ServiceAnimatorListener(EdgeService service, boolean dismiss) {
        this.service = service;
        this.dismiss = dismiss;
    }

    @Override
    public void a(com.a.a.a animation) {}

    @Override
    public void b(com.a.a.a animation) {

        // When dismiss is false the panel is removed. Otherwise the edge gesture relaunches only
        // in isLaunchModeAlt or editMode.
        if (!dismiss) {
            service.removePanel();
        } else if (EdgeService.isLaunchModeAlt || service.editMode) {
            service.launchEdgeGesture();
        }
    }

    @Override
    public void c(com.a.a.a animation) {}

}
