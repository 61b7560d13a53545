/*
 * Dismisses the report activity's dialog before running its back navigation.
 */
package com.brilelin.tao.main;

import android.view.View;

final class ActGoodsReportBackClickListener implements View.OnClickListener {

    final ActGoodsReport activity;

    ActGoodsReportBackClickListener(ActGoodsReport activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
        activity.onBackPressed();
    }

}
