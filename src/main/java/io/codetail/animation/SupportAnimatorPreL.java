/*
 * Wraps a compat Animator for platforms below API 21 and passes start, duration and interpolator
 * to it unchanged; ViewAnimationUtils builds it around an ObjectAnimator on the parent's
 * revealRadius.
 */
package io.codetail.animation;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

final class SupportAnimatorPreL extends SupportAnimator {

    Animator animator;

    SupportAnimatorPreL(Animator animator) {
        this.animator = animator;
    }

    @Override
    public boolean isNativeAnimator() {
        // False marks this wrapper; SupportAnimatorLollipop returns true.
        return false;
    }

    @Override
    public Object get() {
        // Callers must cast to the compat Animator class, not the framework one.
        return animator;
    }

    @Override
    public void start() {
        // Each call is passed to the wrapped animator unchanged.
        animator.start();
    }

    @Override
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }
}
