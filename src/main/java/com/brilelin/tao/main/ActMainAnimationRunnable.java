/*
 * Slides the welcome layout out to the left over 500 ms, overriding the animation resource's own
 * duration, with an AnimationEndListener that receives this runnable.
 */
package com.brilelin.tao.main;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brilelin.tao.R;

final class ActMainAnimationRunnable implements Runnable {

    final ActMain activity;

    ActMainAnimationRunnable(ActMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Animation animation = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.slide_out_left);
        animation.setDuration(500);
        animation.setAnimationListener(new AnimationEndListener(this));
        activity.welcomeLayout.startAnimation(animation);
    }

}
