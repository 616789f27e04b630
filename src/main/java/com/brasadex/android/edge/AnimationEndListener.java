package com.brasadex.android.edge;

import android.animation.Animator;

/**
 * Runs when a panel animation finishes.
 */
class AnimationEndListener implements Animator.AnimatorListener {

    final EdgeService service;
    final boolean show;

    AnimationEndListener(EdgeService service, boolean show) {
        this.service = service;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {

        // When show is false the panel is removed. When it is true, the edge gesture relaunches
        // only if isLaunchModeAlt or editMode is set. Otherwise nothing happens.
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
