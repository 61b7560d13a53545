/*
 * Mirrors the web view's load progress in the activity's progress bar, doing nothing when no bar
 * exists.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ActCommonWebChromeClient extends WebChromeClient {

    final ActCommonWeb activity;

    ActCommonWebChromeClient(ActCommonWeb activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.progressBar != null) {
            // Progress runs from 0 to 100, so the bar hides only at 100 and shows the value for 0
            // to 99; for example, 57 shows the bar at 57.
            if (newProgress > 99) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(newProgress);
            }
        }
    }

}
