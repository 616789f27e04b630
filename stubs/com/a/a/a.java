package com.a.a;

import android.view.animation.Interpolator;

/**
 * Stand-in for the compat animator of a small animation library that no registry serves under
 * this package: the calls the reveal code makes, handed on to android.animation (see g).
 */
public abstract class a {

    /**
     * Starts the animation.
     */
    public abstract void a();

    public abstract a a(long duration);

    public abstract void a(Interpolator interpolator);

    /**
     * Listener: a on start, b on end, c on cancel.
     */
    public interface a_2 {

        void a(a animation);

        void b(a animation);

        void c(a animation);
    }
}
