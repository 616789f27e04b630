package io.codetail.a;

import android.view.animation.Interpolator;

/**
 * A reveal animation, backed either by a framework Animator (c) or by the compat animator (d).
 */
public abstract class b {

    /**
     * True when b() is an android.animation.Animator, false when it is a com.a.a.a.
     */
    public abstract boolean a();

    /**
     * The wrapped animator.
     */
    public abstract Object b();

    /**
     * Starts the animation.
     */
    public abstract void c();

    public abstract void a(int duration);

    public abstract void a(Interpolator interpolator);
}
