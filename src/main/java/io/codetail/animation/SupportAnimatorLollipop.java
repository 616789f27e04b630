/*
 * Wraps a framework android.animation.Animator so callers can drive the native circular reveal
 * through the SupportAnimator API. Each call forwards straight to the wrapped animator, and get()
 * hands that animator back for framework-specific use.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(11)
final class SupportAnimatorLollipop extends SupportAnimator {

    Animator animator;

    SupportAnimatorLollipop(Animator animator) {
        this.animator = animator;
    }

    @Override
    public boolean isNativeAnimator() {
        // True marks this wrapper around the framework Animator; SupportAnimatorPreL returns false.
        return true;
    }

    @Override
    public Object get() {
        return animator;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void setDuration(int duration) {
        // The int duration widens to the framework's long milliseconds.
        animator.setDuration(duration);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }
}
