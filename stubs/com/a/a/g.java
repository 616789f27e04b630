package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

/**
 * Stand-in for the library's property animator (see a): an android.animation.ObjectAnimator of
 * a float property does the work.
 */
public class g extends a {

    final ObjectAnimator animator;

    g(ObjectAnimator animator) {
        this.animator = animator;
    }

    /**
     * Animates the float property of target through values, with its setter found by name.
     */
    public static g a(Object target, String property, float[] values) {
        return new g(ObjectAnimator.ofFloat(target, property, values));
    }

    @Override
    public void a() {
        animator.start();
    }

    @Override
    public g a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void a(final a_2 listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(g.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(g.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(g.this);
            }
        });
    }
}
