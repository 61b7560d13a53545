/*
 * Animation listener that makes ActMain's bottom bar visible the moment its slide-in starts, so
 * the bar is drawn while it moves into place. Repeat and end events do nothing.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the bottom bar when its slide-in animation starts.
 */
final class ActMainSlideInListener implements Animation.AnimationListener {

    final ActMain activity;

    ActMainSlideInListener(ActMain activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.bottomRadioLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

}
