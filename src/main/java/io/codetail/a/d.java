package io.codetail.a;

import android.view.animation.Interpolator;

final class d extends b {

    com.a.a.a a;

    d(com.a.a.a animator) {
        this.a = animator;
    }

    @Override
    public boolean a() {
        // False marks this wrapper; c returns true.
        return false;
    }

    @Override
    public Object b() {
        return a;
    }

    @Override
    public void c() {
        // Each call is passed to the wrapped a unchanged.
        a.a();
    }

    @Override
    public void a(int duration) {
        a.a(duration);
    }

    @Override
    public void a(Interpolator interpolator) {
        a.a(interpolator);
    }
}
