/*
 * Animation listener, built around an ActMainAnimationRunnable, that sets the welcome layer of
 * that runnable's activity to GONE when the slide-out ends, so the layer no longer covers the
 * screen.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the welcome layer once its slide-out animation has ended.
 */
final class AnimationEndListener implements Animation.AnimationListener {

    final ActMainAnimationRunnable runnable;

    AnimationEndListener(ActMainAnimationRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        runnable.activity.welcomeLayout.setVisibility(View.GONE);
    }

}
