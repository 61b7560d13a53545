/*
 * Shows the page given by KEY_WEBURL in a WebView, titled by KEY_TITLE, with menu, refresh and
 * help buttons. interceptUrl lets package classes route a URL out of the page: matching links go
 * to an external app by package as a view intent, or a fallback page from settings loads instead.
 * Download requests are handed to the system as view intents, and back walks the page history
 * before leaving. onDestroy stops the WebView, detaches it from its parent and destroys it.
 */
package com.brilelin.tao.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.ShareSettingsStore;

public class ActCommonWeb extends ActCommon implements
		View.OnClickListener {
	
	private final int initialMode = 1;
	private final int defaultMode = 0;
	/**
	 * Each row pairs a drawable with a string resource for MenuAdapter.
	 */
	private int[][] menuItems = {
			{R.drawable.ic_more_cart_home, R.string.str_menu_setting}
	};
	private String url = null;
	WebView webView = null;
	ProgressBar progressBar = null;
	LinearLayout errorLayout;
	private RelativeLayout webRoot = null;
	Handler handler = null;
	private ListView menuList = null;
	private MenuAdapter menuAdapter;
	LinearLayout menuLayout;
	
	boolean saveEnabled = false;
	boolean openedInTaobao = false;
	/**
	 * When set, the URL routing below rewrites the first "http" of some matching links into an app
	 * scheme.
	 */
	private boolean replaceHttp = false;

	/**
	 * Created in the constructor and nulled in onDestroy, mirroring ActAdList.
	 */
	public ActCommonWeb() {
		super();
		this.handler = new ActCommonWebHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_common_web);
		TextView textView = (TextView) this
				.findViewById(R.id.text_title);
		this.progressBar = (ProgressBar) this
				.findViewById(R.id.progress_loading);
		this.webRoot = (RelativeLayout) this
				.findViewById(R.id.layout_webview_root);

		ImageView imageView = (ImageView) this
				.findViewById(R.id.button_more);
		imageView.setOnClickListener(this);
		imageView = (ImageView) this
				.findViewById(R.id.imageview_refresh);
		imageView.setOnClickListener(this);
		imageView = (ImageView) this
				.findViewById(R.id.image_help);
		imageView.setOnClickListener(this);
		this.errorLayout = (LinearLayout) this.findViewById(R.id.layout_error);

		Intent intent = this.getIntent();
		this.url = intent.getStringExtra("KEY_WEBURL");
		String title = intent.getStringExtra("KEY_TITLE");
		// A null or empty title falls back to a string resource.
		if (DeviceUtils.isEmpty(title)) {
			textView.setText(R.string.str_mobile_taobao);
		} else {
			textView.setText(title);
		}

		final String urlString = this.url;
		this.webView = (WebView) this.findViewById(R.id.webview_content);
		WebSettings webSettings = this.webView.getSettings();
		// Password and form saving are off; scripts, DOM storage, database and app cache are on;
		// wide viewport with overview mode fits the page to the screen width.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		this.webView.setWebViewClient(new ActCommonWebClient(this));
		this.webView.setWebChromeClient(new ActCommonWebChromeClient(this));
		// isNetworkUrl accepts only http and https, so any other or missing URL leaves the
		// configured view blank.
		if (URLUtil.isNetworkUrl(urlString)) {
			this.webView.loadUrl(urlString);
		}
		this.webView.setDownloadListener(new DownloadStarter());

		this.menuLayout = (LinearLayout)this.findViewById(R.id.layout_list_menu);
		this.menuList = (ListView) this.findViewById(R.id.list_menu);
		this.menuList.setOnItemClickListener(new ActCommonWebItemClickListener(this));
        this.menuAdapter = new MenuAdapter(this, this.menuItems);
        this.menuList.setAdapter(this.menuAdapter);
        
		this.saveEnabled = ShareSettingsStore.settings.isCallTaobaoClient;
		this.replaceHttp = ShareSettingsStore.settings.isChgHttpToTaobao;
	}

	@Override
	public void onBackPressed() {
		if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
        	super.onBackPressed();
        }
	}

	@Override
	public void onDestroy() {
		// The WebView stops loading and is removed from webRoot before destroy(), as the platform
		// requires for a view still attached to a parent.
		super.onDestroy();
		this.handler = null;
		this.errorLayout = null;
		if (this.webView != null) {
			this.webView.stopLoading();
			this.webView.freeMemory();
			this.webView.clearView();
			this.webView.destroyDrawingCache();
			this.webView.setFocusable(true);
			this.webView.clearHistory();
			this.webRoot.removeView(this.webView);
			this.webView.removeAllViews();
			this.webView.destroy();
			this.webView = null;
		}
	}

	/**
	 * Static bridge so other package classes can reach the private routing check; true means the
	 * URL was handled and the page should not load it.
	 */
	static boolean interceptUrl(ActCommonWeb web, String urlString) {
		return web.openTaobaoUrl(urlString);
	}

	private boolean openTaobaoUrl(String urlString) {
		boolean result = false;
		if (!DeviceUtils.isEmpty(urlString)) {
			Uri uri = Uri.parse(urlString);
			String host = uri.getHost();
			
			boolean enabled = false;
			// A scheme containing the marker string enables routing on its own, before any host is
			// checked.
			final String sch = uri.getScheme();
			if (sch != null && sch.contains("taobao")) {
				enabled = true;
			}
			// Host matching and the external launch require that package's installed version code
			// to be at least 83.
			if (DeviceUtils.getVersionCode(this.getBaseContext(), "com.taobao.taobao") >= 83) {
				if (!enabled) {
					if (host != null) {
						if (host.contains("a.m.tmall.com")) {
							enabled = true;
						} else if (host.contains("a.m.taobao.com") 
								|| host.contains("shop.m.taobao.com")) {
							if (this.replaceHttp && urlString.contains("http")) {
								enabled = true;
								urlString = urlString.replaceFirst("http", "itaobao");
							} else {
								enabled = true;
							}
						} else if (host.contains("h5.m.taobao.com")) {
							if (this.replaceHttp && urlString.contains("http")) {
								enabled = true;
								urlString = urlString.replaceFirst("http", "taobao");
							} else {
								enabled = true;
							}
						} else if (host.contains("item.taobao.com") || host.contains("item.tmall.com")) {
							enabled = true;
						} else if (host.contains("detail.tmall.com")) {
							if (this.replaceHttp && urlString.contains("http")) {
								enabled = true;
								urlString = urlString.replaceFirst("http", "taobao");
							} else {
								enabled = true;
							}
						}
					}
				}
				// The intent is limited to that package; a failed launch is swallowed, yet result
				// stays true, so the page still does not load the link.
				if (enabled) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setPackage("com.taobao.taobao");
						intent.setData(Uri.parse(urlString));
						this.startActivity(intent);
						this.openedInTaobao = true;
					} catch (Exception ignored) {
					}
					result = true;
				}
			} else {
				// Here only a scheme match counts, since host checks sit in the version branch;
				// the page then loads taoDoUrl if settings provide one.
				if (enabled && this.webView != null
						&& !DeviceUtils.isEmpty(SettingsStore.settings.taoDoUrl)) {
					this.webView.loadUrl(SettingsStore.settings.taoDoUrl);
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		final int pid = v.getId();
		switch ( pid ) {
			case R.id.button_more:
				this.menuLayout.setVisibility(View.VISIBLE);
		    	break; 
			// Refresh and help both hide the error layout before loading, so a stale error never
			// covers the new page.
			case R.id.imageview_refresh:
				this.errorLayout.setVisibility(View.GONE);
				if (this.webView != null) {
					this.webView.reload();
				}
				break;
			case R.id.image_help:
				this.errorLayout.setVisibility(View.GONE);
				if (this.webView != null) {
					this.webView.loadUrl("http://help.shop.example/index.php?/web/help");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hands a download URL to ACTION_VIEW so another app handles it; startActivity is ActCommon's
	 * override, and any exception from parsing or launching is dropped, so a bad link does not
	 * crash the page.
	 */
	private final class DownloadStarter implements DownloadListener {

		private DownloadStarter() {
			super();
		}

		@Override
		public final void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			if (!DeviceUtils.isEmpty(url)) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					ActCommonWeb.this.startActivity(intent);
				} catch (Exception ignored) {
				}
			}
		}
	}
}
