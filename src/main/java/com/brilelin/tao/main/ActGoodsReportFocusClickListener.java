/*
 * Dismisses the report dialog and moves input focus to the contact field.
 */
package com.brilelin.tao.main;

import android.view.View;

final class ActGoodsReportFocusClickListener implements View.OnClickListener {

    final ActGoodsReport activity;

    ActGoodsReportFocusClickListener(ActGoodsReport activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissDialog();
        activity.contactInput.requestFocus();
    }

}
