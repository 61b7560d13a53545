/*
 * Mirrors the goods detail page's load progress in the activity's progress bar when that bar
 * exists.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ActGoodsDetailChromeClient extends WebChromeClient {

    final ActGoodsDetail activity;

    ActGoodsDetailChromeClient(ActGoodsDetail activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.progressBar != null) {
            // The bar hides once progress passes 98, so both 99 and 100 hide it, while 42 shows it
            // at 42.
            if (newProgress > 98) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(newProgress);
            }
        }
    }

}
