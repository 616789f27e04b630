package com.brasadex.android.edge;

import com.nineoldandroids.animation.Animator;

/**
 * The compat animator's listener: onAnimationEnd applies the same rule as
 * AnimationEndListener.onAnimationEnd. The other callbacks do nothing.
 */
class ServiceAnimatorListener implements Animator.AnimatorListener {

    final EdgeService service;
    final boolean show;

    ServiceAnimatorListener(EdgeService service, boolean show) {
        this.service = service;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {

        // When show is false the panel is removed. Otherwise the edge gesture relaunches only
        // in isLaunchModeAlt or editMode.
        if (!show) {
            service.removePanel();
        } else if (EdgeService.isLaunchModeAlt || service.editMode) {
            service.launchEdgeGesture();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

}
