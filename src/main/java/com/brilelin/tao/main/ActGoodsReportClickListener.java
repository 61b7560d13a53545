/*
 * A button listener on the report screen whose only action is dismissing the activity's current
 * dialog.
 */
package com.brilelin.tao.main;

import android.view.View;

final class ActGoodsReportClickListener implements View.OnClickListener {

    final ActGoodsReport activity;

    ActGoodsReportClickListener(ActGoodsReport activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissDialog();
    }

}
