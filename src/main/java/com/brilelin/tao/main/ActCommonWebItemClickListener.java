/*
 * Handles taps on the web activity's menu list: position 0 plays the exit animation and finishes
 * the activity, and every tap, whatever its position, then hides the menu.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.widget.AdapterView;

final class ActCommonWebItemClickListener implements AdapterView.OnItemClickListener {

    final ActCommonWeb activity;

    ActCommonWebItemClickListener(ActCommonWeb activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case 0:
            activity.overrideExitAnim();
            activity.finish();
            break;
        default:
            break;
        }

        activity.menuLayout.setVisibility(View.GONE);
    }

}
