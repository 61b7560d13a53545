/*
 * Shows a pull-to-refresh goods list under a header of auto-scrolling ad images, loaded by one
 * network request for the id passed in the launching intent. onCreate measures item widths, builds
 * the list and pager adapters with the header and footer, picks the starting display mode from the
 * network type and saved settings, registers a Wi-Fi receiver and finally calls requestList. The
 * response arrives in onBulletin, which only posts a message to handler; showAdData fills both
 * adapters from a PhotoSet. Display state lives in wifiState and networkState, which are always
 * passed to the adapter as a pair.
 */
package com.brilelin.tao.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelin.tao.R;
import com.brilelin.tao.api.ApiHelper;
import com.brilelin.tao.api.NetworkRequest;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.f.Result;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.model.AdItem;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.vendor.QqShareHelper;
import com.brilelin.tao.widget.AutoScrollViewPager;
import com.brilelin.tao.widget.CirclePageIndicator;
import com.vendor.pulltorefresh.PullToRefreshListView;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

public class ActAdList extends ActCommon implements View.OnClickListener,
MainConstants, ShareMenuItems {
	
	PullToRefreshListView listView;
	GoodsListAdapter listAdapter;
	LinearLayout reloadLayout;
	RelativeLayout loadingLayout;
	CheckBox switchBox;

	AppSettings config = null;
	/**
	 * Owned by this activity: created in onCreate, then reset(true) and dropped in onDestroy.
	 */
	PhotoSet adData = null;
	Handler handler = null;
	/**
	 * True from requestList until onBulletin runs, whatever the outcome of the request.
	 */
	boolean loading = false;
	PinnedSectionListView pinnedListView = null;
	boolean hasLoaded = false;
	
	private boolean requesting = false;

	/**
	 * The handler exists before onCreate hands it to both adapters; onDestroy nulls it, which
	 * makes onBulletin and the Wi-Fi receiver ignore anything that arrives afterwards.
	 */
	public ActAdList() {
		super();
		this.handler = new AdListHandler(this);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the adapters are released so no later broadcast
		// reaches them; header and footer are removed only when both exist, since onCreate adds
		// them together.
		super.onDestroy();
		this.handler = null;
		this.config = null;
		if (this.stateReceiver != null) {
			this.unregisterReceiver(this.stateReceiver);
			this.stateReceiver = null;
		}
		if (this.listAdapter != null) {
			this.listAdapter.release();
		}
		if (this.imagePagerAdapter != null) {
			this.imagePagerAdapter.recycle();
			this.imagePagerAdapter = null;
		}
		if (this.pinnedListView != null) {
			if (this.headerView != null && this.footerView != null) {
				this.pinnedListView.removeHeaderView(this.headerView);
				this.pinnedListView.removeFooterView(this.footerView);
			}
		}
		this.pinnedListView = null;
		this.listView = null;
		this.headerView = null;
		this.footerView = null;
		if (this.adData != null) {
			this.adData.reset(true);
			this.adData = null;
		}
		if (this.shareHelper != null) {
			this.shareHelper.clear();
			this.shareHelper = null;
		}
		this.title = null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_active_list);
		
		this.adData = new PhotoSet();
		// KEY_ID defaults to 0 when the caller sets none, and requestList sends whatever id ends
		// up here.
		Intent it = this.getIntent();
		String title = it.getStringExtra("KEY_TITLE");
		this.itemId = it.getIntExtra("KEY_ID", 0);
		
		/** 获取CheckBox组件.*/
		switchBox = (CheckBox) findViewById(R.id.checkBox_switch);
		TextView textView = (TextView) findViewById(R.id.text_title);
		// Without a KEY_TITLE extra the title view keeps its layout text.
		if (!DeviceUtils.isEmpty(title)) {
			textView.setText(title);
		}

		this.loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_loading);
		this.reloadLayout = (LinearLayout) this.findViewById(R.id.layout_reload);
		this.listView = (PullToRefreshListView) this.findViewById(R.id.listView_goods);
		// Header, footer and adapter are all attached to this inner list, not to the
		// pull-to-refresh wrapper.
		this.pinnedListView = this.listView.getRefreshableView();
		
		this.listView.setOnRefreshListener(new ActAdListRefreshListener(this));
		
		Resources resources = this.getResources();
		// Integer division runs before the multiply: with a screen value of 1080 and padding 20,
		// itemWidth is 1080 - 80 = 1000 and imageWidth is (1040 / 9 = 115) * 4 - 20 = 440.
		int padding = resources.getDimensionPixelOffset(R.dimen.item_goods_bg_default_margin_left);
		this.itemWidth = SdkManager.mode - padding * 4;
		this.imageWidth = (SdkManager.mode - padding * 2) / 9 * 4 - padding;
		
		int padding2 = resources.getDimensionPixelOffset(R.dimen.item_goods_list_r_margin_left);
		this.listItemWidth =(SdkManager.mode - padding * 2) / 9 * 5 - padding2 * 2;
		
		this.config = SdkManager.settings;
		this.listAdapter = new GoodsListAdapter(this, this.handler, 
				this.itemWidth, this.imageWidth, this.pinnedListView);
		this.inflater = LayoutInflater.from(this);
		
		// Header and footer are added before setAdapter below; older platform ListViews reject
		// addHeaderView once an adapter is set.
		this.headerView = (RelativeLayout)this.inflater.inflate(R.layout.lay_list_head_viewpager, null);
		this.pinnedListView.addHeaderView(this.headerView);
		this.adViewPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager_content);
		this.adViewPager.setInterval();
		this.imagePagerAdapter = new AdapterAdImgPager(this, this.handler);
		this.adViewPager.setAdapter(this.imagePagerAdapter);
		//Bind the page indicator to the view pager
		this.pageIndicator = (CirclePageIndicator) headerView.findViewById(R.id.pageindicator);
		this.pageIndicator.setViewPager(this.adViewPager);
		// The indicator is also the pager's page listener, so page changes update it.
		this.adViewPager.setOnPageChangeListener(this.pageIndicator);

		this.footerView = (LinearLayout)this.inflater.inflate(R.layout.lay_list_footer_view, null);
		this.pinnedListView.addFooterView(this.footerView);
		// The footer stays hidden until showAdData finds at least one goods item.
		this.footerView.setVisibility(View.GONE);
		
		boolean flag = false;
		// Type 1 reads showModeWifi and type 2 reads showModeGprs; any other type leaves flag
		// false and both states at 0.
		final byte type = DeviceUtils.getNetworkType(this);
		if (1 == type) {
			flag = this.config.showModeWifi == 1;
		} else if (2 == type) {
			flag = this.config.showModeGprs == 1;
		}
		// A saved mode of 1 checks the switch and sets both states to 1 before the adapter is
		// attached.
		if (flag) {
			this.switchBox.setChecked(true);
			this.wifiState = 1;
			this.networkState = 1;
			this.listAdapter.setDisplayMode(this.wifiState, this.networkState);
		}
		this.pinnedListView.setAdapter(this.listAdapter);
		
		switchBox.setOnCheckedChangeListener(new ActAdListCheckedListener(this));

		// All three actions are registered, but the receiver acts only on the Wi-Fi enable-state
		// change.
		if (this.stateReceiver == null) {
			this.stateReceiver = new WifiStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.wifi.STATE_CHANGE");
			intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			this.registerReceiver(this.stateReceiver, intentFilter);
		}
		
		// The request goes out last, after every view and adapter the response will fill has been
		// built.
		this.requestList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkManager.enabled = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SdkManager.enabled = true;
	}

	// Fills the goods list and the ad pager from the loaded data.
	static void showAdData(ActAdList activity, PhotoSet data) {
		// Null data leaves the list, pager and header exactly as they were.
		if (data != null) {
			activity.listAdapter.setDisplayMode(activity.wifiState, activity.networkState);
			activity.listAdapter.setViewMode(0);
			ArrayList<GoodsItem> goodsList = data.getSections();
			activity.listAdapter.setItems(data, goodsList);
			ArrayList<AdItem> adList = data.getPhotos();
			activity.imagePagerAdapter.setAds(adList);
			int size;
			// With one or more ads the pager returns to the first page and the indicator gets the
			// new count; otherwise the header is hidden.
			if (adList != null && (size = adList.size()) > 0) {
				activity.headerView.setVisibility(View.VISIBLE);
				activity.adViewPager.setCurrentItem(0);
				activity.pageIndicator.setPageCount(size);
				AdItem first = adList.get(0);
				// A zero width or height leaves the pager size unchanged, which also keeps the
				// division below from dividing by zero.
				if (first.width != 0 && first.height != 0) {
					// Scale the pager to the screen width, keeping the ad's aspect ratio.
					ViewGroup.LayoutParams layoutParams = activity.adViewPager.getLayoutParams();
					// Multiplying before dividing keeps precision: a 640 by 320 ad on a screen
					// value of 1080 gives 320 * 1080 / 640 = 540.
					int height = first.height * SdkManager.mode / first.width;
					layoutParams.width = SdkManager.mode;
					layoutParams.height = height;
				}
			} else {
				activity.headerView.setVisibility(View.GONE);
				activity.pageIndicator.setPageCount(0);
			}
			if (goodsList.size() > 0) {
				activity.footerView.setVisibility(View.VISIBLE);
			} else {
				activity.footerView.setVisibility(View.GONE);
			}
			// Auto-scroll runs only with two or more ads; a single or missing ad list stops it.
			if (adList != null && adList.size() > 1) {
				activity.adViewPager.startAutoScroll();
			} else {
				activity.adViewPager.stopAutoScroll();
			}
		}
	}
	
	/**
	 * Touches no views and only posts to handler: a non-null result and value with code 100 posts
	 * message 2 carrying the PhotoSet, and every other outcome posts empty message 1.
	 */
	@Override
	public final void onBulletin(Result<PhotoSet> result) {
		this.loading = false;
		// A null handler means onDestroy already ran, so the response is dropped.
		if (this.handler != null) {
			if (null != result && null != result.value) {
				if (result.code == 100) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result.value;
					this.handler.sendMessage(msg);
					return;
				}
			}
			this.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Turns Wi-Fi enable-state broadcasts into networkState changes and pushes them to the
	 * adapter.
	 */
	private final class WifiStateReceiver extends BroadcastReceiver {

		private WifiStateReceiver() {
			super();
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (ActAdList.this.handler != null) {
				String action = intent.getAction();
				if (!"android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
					return;
				}
				// A missing extra reads as 0. Disabling or disabled set networkState to 1 only
				// while wifiState is 1; enabled resets it to 0 regardless; any other state changes
				// nothing.
				int state = intent.getIntExtra("wifi_state", 0);
				if (state == WifiManager.WIFI_STATE_DISABLING) {
					if (ActAdList.this.wifiState == 1) {
						ActAdList.this.networkState = 1;
						ActAdList.this.listAdapter.setDisplayMode(
								ActAdList.this.wifiState, ActAdList.this.networkState);
					}
				} else if (state == WifiManager.WIFI_STATE_DISABLED) {
					if (ActAdList.this.wifiState == 1) {
						ActAdList.this.networkState = 1;
						ActAdList.this.listAdapter.setDisplayMode(
								ActAdList.this.wifiState, ActAdList.this.networkState);
					}
				} else if (state == WifiManager.WIFI_STATE_ENABLED) {
					ActAdList.this.networkState = 0;
					ActAdList.this.listAdapter.setDisplayMode(
							ActAdList.this.wifiState, ActAdList.this.networkState);
				} else {
				}
			}
		}
	}

	/**
	 * Passed together to setDisplayMode; both start at 0 and become 1 in onCreate when the saved
	 * mode for the current network type is 1.
	 */
	int networkState = 0;
	int wifiState = 0;

	public int pageLimit = 99;
	/**
	 * Pixel widths computed once in onCreate from the cached screen value and the margin
	 * dimensions.
	 */
	public int itemWidth = 0;
	public int imageWidth = 0;
	public int listItemWidth = 0;
	private WifiStateReceiver stateReceiver = null;
	private QqShareHelper shareHelper = null;

	private LayoutInflater inflater = null;
	RelativeLayout headerView = null;
	AutoScrollViewPager adViewPager;
	CirclePageIndicator pageIndicator;
	AdapterAdImgPager imagePagerAdapter = null;
	LinearLayout footerView = null;
	
	String title = null;
	private int itemId = 0;

	/**
	 * Submits a click report built from the two ids with this activity as callback; nothing in
	 * this class reads the reply.
	 */
	public final void reportClick(String targetId, String goodsId) {
		SdkManager.submit(new NetworkRequest(4, 
				ApiHelper.buildClickRequest(targetId, goodsId), this, 0, 0));
	}

	@Override
	public final void onFinish() {
		if (this.handler == null) {
			return;
		}
	}

	/**
	 * Can be called again to reload: hides the reload layout, marks loading and submits the list
	 * request for the intent's id; onBulletin clears loading.
	 */
	final void requestList() {
		this.requesting = true;
		final int id = this.itemId;
		this.loading = true;
		this.reloadLayout.setVisibility(View.GONE);
		
		SdkManager.submit(new NetworkRequest(6, 
				ApiHelper.buildActListRequest(id), 
				this, 0, 0));
	}

	@Override
	public void onClick(View v) {
		final int pid = v.getId();
		switch ( pid ) {
		default:
			break;
		}
	}

	// Opens the ad at the given pager position in the web page, if it links to one.
	static void openAd(ActAdList activity, int position) {
		AdItem ad = (AdItem) activity.imagePagerAdapter.getAd(position);
		// Only ads with a non-empty url and type 0 open. The extras are the keys
		// ActCommonWeb.onCreate reads, and startActivity here is ActCommon's override, so the
		// slide-in animation plays.
		if (ad != null && !DeviceUtils.isEmpty(ad.url) && ad.type == 0) {
			Intent intent = new Intent(activity.getBaseContext(), ActCommonWeb.class);
			intent.putExtra("KEY_WEBURL", ad.url);
			intent.putExtra("KEY_TITLE", ad.title);
			activity.startActivity(intent);
		}
	}
}
