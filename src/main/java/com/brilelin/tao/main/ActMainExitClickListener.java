/*
 * Removes managed dialog 1 and then finishes the main activity.
 */
package com.brilelin.tao.main;

import android.view.View;

final class ActMainExitClickListener implements View.OnClickListener {

    final ActMain activity;

    ActMainExitClickListener(ActMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removeDialog(1);
        activity.finish();
    }

}
