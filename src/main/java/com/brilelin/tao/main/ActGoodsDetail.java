/*
 * Shows one selected product's page in an embedded WebView and can hand Taobao links to the Taobao
 * app. onCreate reads the product from the application and options from the two settings stores,
 * then configures and loads the WebView. The web client, chrome client, handler and click
 * listeners are each constructed with this activity, which puts package-private members such as
 * the flags, injectScripts and tryOpenTaobao within their reach. onClick, dispatchTouchEvent and
 * onBackPressed toggle a pop-up menu, a dismissible notice and an error panel, and onDestroy tears
 * the WebView down.
 */
package com.brilelin.tao.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.QApplication;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.EventTracker;
import com.brilelin.tao.vendor.ShareSettingsStore;

public class ActGoodsDetail extends ActCommon implements View.OnClickListener
{
	private final int stateZero = 0;
	private final int stateOne = 1;
	private final int stateTwoOne = 1;
	private final int stateTwo = 2;

	/**
	 * Rows of {drawable, string} resource ids handed to MenuAdapter; here there is a single home
	 * entry.
	 */
	private final int[][] menuItems = {
			{
					R.drawable.ic_more_cart_home,
					R.string.str_menu_shouye
			}
	};

	String commonJs = null;
	String pageJs = null;
	private int productId;
	WebView webView = null;
	ProgressBar progressBar = null;
	private RelativeLayout webRoot = null;
	long lastTime = 0;

	private LinearLayout noticeLayout;
	LinearLayout errorLayout;
	private Dialog dialog2 = null;

	/**
	 * Starts from the isCallTaobaoClient setting, and onCreate forces it to false when the product
	 * URL does not contain "taobao".
	 */
	boolean openInNativeApp = false;
	/**
	 * Set by tryOpenTaobao once startActivity for the Taobao package returns without throwing.
	 */
	boolean launchedTaobao = false;
	private boolean extraTaobaoOption = false;
	private boolean useTaobaoScheme = false;
	boolean isTaobaoUrl = false;

	private String url = null;
	Handler handler = null;

	private ListView menuList = null;
	private MenuAdapter menuAdapter = null;
	LinearLayout menuLayer = null;

	public ActGoodsDetail()
	{
		// Created in the constructor so it exists before onCreate runs; onDestroy sets it to null.
		handler = new ActGoodsDetailHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_goods_item);

		progressBar = (ProgressBar) findViewById(R.id.progress_loading);
		webRoot = (RelativeLayout) findViewById(R.id.layout_webview_root);

		((ImageView) findViewById(R.id.button_more)).setOnClickListener(this);
		((ImageView) findViewById(R.id.imageview_share)).setOnClickListener(this);
		((ImageView) findViewById(R.id.image_help)).setOnClickListener(this);
		((ImageView) findViewById(R.id.image_report_error)).setOnClickListener(this);
		((ImageView) findViewById(R.id.imageview_refresh)).setOnClickListener(this);
		((ImageView) findViewById(R.id.image_notice_close)).setOnClickListener(this);

		noticeLayout = (LinearLayout) findViewById(R.id.layout_dlg_notice);
		if (SettingsStore.settings.goodsIsShowNotice)
		{
			noticeLayout.setVisibility(View.VISIBLE);
		}

		errorLayout = (LinearLayout) findViewById(R.id.layout_error);

		openInNativeApp = ShareSettingsStore.settings.isCallTaobaoClient;
		extraTaobaoOption = ShareSettingsStore.settings.isOrgUrlCallTC;
		useTaobaoScheme = ShareSettingsStore.settings.isChgHttpToTaobao;

		Intent intent = this.getIntent();
		// The product comes from the application's current selection, not from the intent. If
		// there is no selection, or the URL below is empty, the activity finishes before any
		// further view setup. That leaves webView and menuLayer null, which is why later methods
		// check them for null.
		GoodsItem item = ((QApplication) this.getApplication()).getSelectedGoods();
		if (item == null)
		{
			finish();
			return;
		}

		productId = item.productId;
		url = item.url;
		commonJs = intent.getStringExtra("KEY_COMMON_JS");
		pageJs = item.pageJs;

		if (DeviceUtils.isEmpty(url))
		{
			finish();
			return;
		}

		// A plain substring test over the whole URL, not just its host.
		if (url.contains("taobao"))
		{
			isTaobaoUrl = true;
			if (SettingsStore.settings.showGoTaobaoDlg)
			{
				showNewDialog(true);
				dialog.setContentView(R.layout.dlg_n_goto_tb);
				Button openButton = (Button) dialog.findViewById(R.id.dlg_btn_action);
				openButton.setOnClickListener(new ActGoodsDetailClickListener(this));
			}
		}
		else
		{
			openInNativeApp = false;
		}

		String realUrl = url;
		webView = (WebView) findViewById(R.id.webview_content);

		// setup webview
		WebSettings webSettings = webView.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportZoom(true);

		// local storage
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new ActGoodsDetailWebClient(this));
		webView.setWebChromeClient(new ActGoodsDetailChromeClient(this));

		// Only http or https URLs are loaded; for any other scheme the rest of the setup still
		// runs, but nothing is loaded.
		if (URLUtil.isNetworkUrl(realUrl))
		{
			webView.loadUrl(realUrl);
		}
		webView.setDownloadListener(new DownloadIntentListener());

		ActShare.recordShareAttempt(this);

		menuLayer = (LinearLayout) findViewById(R.id.layout_list_menu);
		menuList = (ListView) findViewById(R.id.list_menu);
		menuList.setOnItemClickListener(new ActGoodsDetailItemClickListener(this));
		menuAdapter = new MenuAdapter(this, menuItems);
		menuList.setAdapter(menuAdapter);
	}

	public boolean dispatchTouchEvent(MotionEvent motionEvent)
	{
		// menuLayer stays null until the end of onCreate, so touches before that, or after an
		// early finish, pass straight through.
		if ((menuLayer != null) && (motionEvent.getAction() == MotionEvent.ACTION_DOWN))
		{
			if (menuLayer.getVisibility() == View.VISIBLE)
			{
				// hide the menu when touching outside of its list
				int touchX = (int) motionEvent.getX();
				int touchY = (int) motionEvent.getY();
				Rect menuRect = new Rect();
				menuList.getGlobalVisibleRect(menuRect);
				// A down touch outside the list's on-screen rectangle hides the menu and is
				// consumed, so it does not also reach the view beneath it; touches inside the list
				// are dispatched normally.
				if (!menuRect.contains(touchX, touchY))
				{
					menuLayer.setVisibility(View.GONE);
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the notice and saves that it was dismissed, then steps back through
		// the web history, and only after both leaves the activity.
		if (noticeLayout != null && noticeLayout.getVisibility() == View.VISIBLE)
		{
			noticeLayout.setVisibility(View.GONE);
			SettingsStore.settings.goodsIsShowNotice = false;
			SettingsStore.saveSettings(getBaseContext());
		}
		else if (webView != null && webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.handler = null;

		if (dialog2 != null)
		{
			if (dialog2.isShowing())
			{
				dialog2.dismiss();
			}
		}
		dialog2 = null;

		if (webView != null)
		{
			webView.stopLoading();
			webView.freeMemory();
			webView.clearView();

			webView.destroyDrawingCache();
			webView.setFocusable(true);
			webView.clearHistory();

			// The WebView is detached from webRoot before destroy(), so the layout no longer
			// references the destroyed view.
			webRoot.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		this.errorLayout = null;
		this.commonJs = null;
	}

	// Intentionally empty.
	static void onWebEvent()
	{
	}

	// runs the common and the page specific scripts in the loaded page
	void injectScripts()
	{
		if (webView != null)
		{
			// The common script runs before the page-specific one, each loaded as a javascript:
			// URL; empty scripts are skipped.
			if (!DeviceUtils.isEmpty(commonJs))
			{
				webView.loadUrl("javascript: " + commonJs);
			}
			if (!DeviceUtils.isEmpty(pageJs))
			{
				webView.loadUrl("javascript: " + pageJs);
			}
		}
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_more:
			{
				menuLayer.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.imageview_refresh:
			{
				errorLayout.setVisibility(View.GONE);
				if (webView != null)
				{
					webView.reload();
				}
				break;
			}
			case R.id.image_help:
			{
				errorLayout.setVisibility(View.GONE);
				if (webView != null)
				{
					webView.loadUrl("http://help.example/index.php?/web/help");
				}
				break;
			}
			case R.id.imageview_share:
			{
				EventTracker.trackEvent(getBaseContext(), "event_id_share_detail");
				this.startActivityRaw(new Intent(getBaseContext(), ActShare.class));
				this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_to_top);
				return;
			}
			case R.id.image_report_error:
			{
				EventTracker.trackEvent(getBaseContext(), "ed_d_report_error");
				Intent reportErrorActivity = new Intent(getBaseContext(), ActGoodsReport.class);
				reportErrorActivity.putExtra("KEY_PID", productId);
				this.startActivity(reportErrorActivity);
				return;
			}
			case R.id.image_notice_close:
			{
				noticeLayout.setVisibility(View.GONE);
				SettingsStore.settings.goodsIsShowNotice = false;
				SettingsStore.saveSettings(getBaseContext());
				return;
			}
			default:
			{
				return;
			}
		}
	}

	private final class DownloadIntentListener implements DownloadListener
	{
		private DownloadIntentListener()
		{
		}

		/**
		 * Downloads are not handled in the app: the URL goes to whatever activity handles
		 * ACTION_VIEW, and any exception, such as no matching activity, is swallowed.
		 */
		public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mineType, long contentLength)
		{
			if (!DeviceUtils.isEmpty(url))
			{
				try
				{
					Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(downloadIntent);
				}
				catch (Exception e)
				{
					// ignore
				}
			}
		}
	}

	/**
	 * Returns true when it has taken over the navigation. When DeviceUtils.getVersionCode reports
	 * less than 83 for the Taobao package, it can only load the configured taoDoUrl into the
	 * WebView, and only if openDirectly is already true. Otherwise, with openDirectly false, the
	 * recognised Taobao and Tmall hosts switch it on, some after rewriting the scheme text. A null
	 * or unrecognised host leaves it false, and the method returns false.
	 */
	boolean tryOpenTaobao(boolean openDirectly, String url)
	{
		boolean returnVal = false;
		if (!DeviceUtils.isEmpty(url))
		{
			Uri urlUri = Uri.parse(url);
			String urlHost = urlUri.getHost();
			if (DeviceUtils.getVersionCode(this.getBaseContext(), "com.taobao.taobao") < 83)
			{
				if (openDirectly)
				{
					if (this.webView != null)
					{
						if (!DeviceUtils.isEmpty(SettingsStore.settings.taoDoUrl))
						{
							webView.loadUrl(SettingsStore.settings.taoDoUrl);
							returnVal = true;
						}
					}
				}
			}
			else
			{
				if (!openDirectly)
				{
					if (urlHost != null)
					{
						if (urlHost.contains("a.m.tmall.com"))
						{
							openDirectly = true;
						}
						else if (urlHost.contains("a.m.taobao.com"))
						{
							if (this.useTaobaoScheme && url.contains("http"))
							{
								url = url.replaceFirst("http", "itaobao");
								openDirectly = true;
							}
							else
							{
								openDirectly = true;
							}
						}
						else if (urlHost.contains("shop.m.taobao.com"))
						{
							if (this.useTaobaoScheme && url.contains("http"))
							{
								url = url.replaceFirst("http", "itaobao");
								openDirectly = true;
							}
							else
							{
								openDirectly = true;
							}
						}
						else if (urlHost.contains("h5.m.taobao.com"))
						{
							if (this.useTaobaoScheme && url.contains("http"))
							{
								// h5 and detail hosts get the "taobao" prefix rather than
								// "itaobao".
								url = url.replaceFirst("http", "taobao");
								openDirectly = true;
							}
							else
							{
								openDirectly = true;
							}
						}
						else if (urlHost.contains("item.taobao.com") || urlHost.contains("item.tmall.com"))
						{
							openDirectly = true;
						}
						else if (urlHost.contains("detail.tmall.com"))
						{
							if (this.useTaobaoScheme && url.contains("http"))
							{
								url = url.replaceFirst("http", "taobao");
								openDirectly = true;
							}
							else
							{
								openDirectly = true;
							}
						}
					}
				}

				// The intent is pinned to the Taobao package. If starting it throws,
				// launchedTaobao stays false, but the method still returns true.
				if (openDirectly)
				{
					try
					{
						Intent taobaoIntent = new Intent(Intent.ACTION_VIEW);
						taobaoIntent.setPackage("com.taobao.taobao");
						taobaoIntent.setData(Uri.parse(url));
						startActivity(taobaoIntent);
						launchedTaobao = true;
					}
					catch (Exception e)
					{
						// ignore
					}
					returnVal = true;
				}
			}
		}
		return returnVal;
	}
}
