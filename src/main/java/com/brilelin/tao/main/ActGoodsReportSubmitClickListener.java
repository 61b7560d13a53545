/*
 * Submits a goods report: after dismissing the dialog it reads the content and contact fields as
 * text, shows the loading dialog, and passes both fields with the product id to submitReport.
 */
package com.brilelin.tao.main;

import android.view.View;

final class ActGoodsReportSubmitClickListener implements View.OnClickListener {

    final ActGoodsReport activity;

    ActGoodsReportSubmitClickListener(ActGoodsReport activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
        String content = activity.contentInput.getEditableText().toString();
        String contact = activity.contactInput.getEditableText().toString();
        activity.showLoadingDialog();
        activity.submitReport(activity.productId, content, contact);
    }

}
