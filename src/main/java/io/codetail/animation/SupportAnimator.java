package io.codetail.animation;

import android.view.animation.Interpolator;

/**
 * A reveal animation, backed either by a framework Animator (SupportAnimatorLollipop) or by the
 * compat animator (SupportAnimatorPreL).
 */
public abstract class SupportAnimator {

    /**
     * True when get() is an android.animation.Animator, false when it is a
     * com.nineoldandroids.animation.Animator.
     */
    public abstract boolean isNativeAnimator();

    /**
     * The wrapped animator.
     */
    public abstract Object get();

    /**
     * Starts the animation.
     */
    public abstract void start();

    public abstract void setDuration(int duration);

    public abstract void setInterpolator(Interpolator interpolator);
}
