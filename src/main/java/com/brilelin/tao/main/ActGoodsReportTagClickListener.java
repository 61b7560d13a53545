/*
 * Appends a tapped view's string tag plus an ideographic full stop to the report content unless
 * the content already contains that tag; for example, content already holding the tag is left
 * unchanged.
 */
package com.brilelin.tao.main;

import android.view.View;

final class ActGoodsReportTagClickListener implements View.OnClickListener {

    final ActGoodsReport activity;

    ActGoodsReportTagClickListener(ActGoodsReport activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String string = activity.contentInput.getEditableText().toString();
        String tag = (String) v.getTag();
        if (tag != null && string != null && !string.contains(tag)) {
            activity.contentInput.append(tag + "。");
        }
    }

}
