/*
 * Closes the main activity's managed dialog with id 1 by removing it.
 */
package com.brilelin.tao.main;

import android.view.View;

final class ActMainDismissClickListener implements View.OnClickListener {

    final ActMain activity;

    ActMainDismissClickListener(ActMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removeDialog(1);
    }

}
