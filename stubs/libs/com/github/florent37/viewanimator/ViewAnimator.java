/*
 * Stand-in for ViewAnimator (com.github.florent37:viewanimator), which no reachable registry serves:
 * the chain animate(view).duration(ms).<animation>().start(), done for real with Android's property
 * animators. A null view animates nothing, as Android's ObjectAnimator allows.
 */
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final View view;
    private final List<PropertyValuesHolder> values = new ArrayList<>();
    /**
     * Without a duration call this stays 0, so start() gives ObjectAnimator a zero length and each
     * property jumps straight to its last value.
     */
    private long duration;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator fadeIn() {
        return property("alpha", 0f, 1f);
    }

    public ViewAnimator fadeOut() {
        return property("alpha", 1f, 0f);
    }

    // the slides bring the view into its place from the side they name
    public ViewAnimator slideLeft() {
        return property("translationX", -width(), 0f).fadeIn();
    }

    public ViewAnimator slideRight() {
        return property("translationX", width(), 0f).fadeIn();
    }

    public ViewAnimator slideTop() {
        return property("translationY", -height(), 0f).fadeIn();
    }

    public ViewAnimator slideBottom() {
        return property("translationY", height(), 0f).fadeIn();
    }

    public ViewAnimator tada() {
        property("scaleX", 1f, 0.9f, 1.1f, 1.1f, 1f);
        property("scaleY", 1f, 0.9f, 1.1f, 1.1f, 1f);
        return property("rotation", 0f, -3f, 3f, -3f, 0f);
    }

    public ViewAnimator flash() {
        return property("alpha", 1f, 0f, 1f, 0f, 1f);
    }

    public ViewAnimator swing() {
        return property("rotation", 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f);
    }

    public void start() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                values.toArray(new PropertyValuesHolder[values.size()]));
        animator.setDuration(duration);
        animator.start();
    }

    private ViewAnimator property(String name, float... steps) {
        values.add(PropertyValuesHolder.ofFloat(name, steps));
        return this;
    }

    private float width() {
        return view == null ? 0 : view.getWidth();
    }

    private float height() {
        return view == null ? 0 : view.getHeight();
    }
}
