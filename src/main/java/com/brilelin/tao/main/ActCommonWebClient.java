/*
 * Web view client for the common web activity: it cancels any page with an SSL error, routes link
 * loads through the activity's save interceptor and a wangtalk scheme handler, and on a load error
 * posts message 1 so the error layout appears.
 */
package com.brilelin.tao.main;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilelin.tao.cache.DeviceUtils;

final class ActCommonWebClient extends WebViewClient {

    final ActCommonWeb activity;

    ActCommonWebClient(ActCommonWeb activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load instead of proceeding past the certificate error.
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false for an empty URL leaves the load to the web view itself.
        if (DeviceUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // interceptUrl may consume the URL only while saveEnabled is true and openedInTaobao is
        // false.
        if (activity.saveEnabled && !activity.openedInTaobao && ActCommonWeb.interceptUrl(activity, url)) {
            return true;
        }

        if (scheme != null && scheme.contains("wangtalk")) {
            int versionCode = DeviceUtils.getPackageVersionCode(activity.getBaseContext(), "com.alibaba.mobileim");
            // A version code of 0 or more means the messaging package is installed, so the URL
            // goes to an ACTION_VIEW intent and is consumed even if the start throws; otherwise a
            // download page is loaded, or the URL falls through when there is no web view.
            if (versionCode >= 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                } catch (Exception ex) {
                    return true;
                }
            } else {
                if (activity.webView != null) {
                    activity.webView.loadUrl("http://wangxin.taobao.com/download/android.php");
                    return true;
                }
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(1);
        }
    }

}
