/*
 * Handles taps on the goods detail menu: position 0 leaves with the exit animation, position 1
 * loads the URL at index 1 of SettingCallback.urls, position 2 loads a fixed mobile page with a
 * pid parameter, and every tap hides the menu layer.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.widget.AdapterView;

final class ActGoodsDetailItemClickListener implements AdapterView.OnItemClickListener {

    final ActGoodsDetail activity;

    ActGoodsDetailItemClickListener(ActGoodsDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case 0:
            activity.overrideExitAnim();
            activity.finish();
            break;
        case 1:
            activity.webView.loadUrl(SettingCallback.urls[1]);
            break;
        case 2:
            activity.webView.loadUrl("http://ai.m.taobao.com?pid=YOUR_ALIMAMA_PID");
            break;
        default:
            break;
        }

        activity.menuLayer.setVisibility(View.GONE);
    }

}
