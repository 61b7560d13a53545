/*
 * Web view client for the goods detail page: URLs whose scheme contains taobao go to tryOpenTaobao
 * or are blocked, depending on openInNativeApp; wangtalk URLs go to the messaging app or its
 * download page; page finish injects scripts; and load errors post message 1 and dismiss the
 * dialog.
 */
package com.brilelin.tao.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilelin.tao.cache.DeviceUtils;

final class ActGoodsDetailWebClient extends WebViewClient {

    final ActGoodsDetail activity;

    ActGoodsDetailWebClient(ActGoodsDetail activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (DeviceUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        boolean is_taobao = scheme != null && scheme.contains("taobao");

        // With openInNativeApp set, the URL is consumed only when launchedTaobao is false and
        // tryOpenTaobao returns true; with it unset, a taobao-scheme URL is consumed and never
        // loads, and every other URL continues to the checks below.
        if (activity.openInNativeApp) {
            if (!activity.launchedTaobao && activity.tryOpenTaobao(is_taobao, url)) {
                return true;
            }
        } else if (is_taobao) {
            return true;
        }

        if (scheme != null && scheme.contains("wangtalk")) {
            int versionCode = DeviceUtils.getPackageVersionCode(activity.getBaseContext(), "com.alibaba.mobileim");
            // A version code of 0 or more means the package is installed, so the URL goes to an
            // ACTION_VIEW intent and is consumed even if the start throws; otherwise a download
            // page is loaded.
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
        // onWebEvent runs first, then injectScripts runs the common and the page scripts.
        ActGoodsDetail.onWebEvent();
        activity.injectScripts();
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // For a taobao URL, a host containing ".m." dismisses the dialog as soon as that page
            // starts loading.
            if (activity.isTaobaoUrl && host != null && host.contains(".m.")) {
                activity.dismissDialog();
            }

            String scheme = uri.getScheme();
            boolean is_taobao = scheme != null && scheme.contains("taobao");
            // Here tryOpenTaobao's result is ignored and the page still starts; only with native
            // opening off does a taobao scheme return early and skip the superclass call.
            if (activity.openInNativeApp && !activity.launchedTaobao) {
                activity.tryOpenTaobao(is_taobao, url);
            } else if (is_taobao) {
                return;
            }
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(1);
        }

        if (activity.isTaobaoUrl) {
            activity.dismissDialog();
        }
    }

}
