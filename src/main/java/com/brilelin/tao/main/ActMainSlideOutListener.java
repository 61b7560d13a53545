/*
 * Animation listener that hides ActMain's bottom bar only after its slide-out has ended, because a
 * GONE view is not drawn and hiding it earlier would cut the animation short.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the bottom bar when its slide-out animation has ended.
 */
final class ActMainSlideOutListener implements Animation.AnimationListener {

    final ActMain activity;

    ActMainSlideOutListener(ActMain activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.bottomRadioLayout.setVisibility(View.GONE);
    }

}
