package com.brasadex.android.edge;

import android.animation.Animator;

/**
 * Runs when a panel animation finishes.
 */
class AnimationEndListener implements Animator.AnimatorListener {

    final EdgeService service;
    final boolean dismiss;

    AnimationEndListener(EdgeService service, boolean dismiss) {
        this.service = service;
        this.dismiss = dismiss;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {

        // When dismiss is false the panel is removed. When it is true, the edge gesture relaunches
        // only if isLaunchModeAlt or editMode is set. Otherwise nothing happens.
        if (!dismiss) {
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
