/*
 * Shows the goods list of one category with a banner pager as the list header. The category is set
 * before onCreateView, which picks the stored timestamps for it and calls loadData. loadData
 * serves a cached file when one exists and not forced, otherwise submits a network request.
 * Results come back through onBulletinWithVersion and are forwarded to the MainListHandler as what
 * 2 (with the PhotoSet) or what 1, and bindPhotoSet fills the adapters. setActive, driven by tab
 * visibility, either rebuilds for changed display settings, triggers a stale-data refresh, or
 * releases images while hidden.
 */
package com.brilelin.tao.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilelin.tao.R;
import com.brilelin.tao.api.ApiCallback;
import com.brilelin.tao.api.ApiHelper;
import com.brilelin.tao.api.NetworkRequest;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.f.Result;
import com.brilelin.tao.f.ResultBase;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.model.AdItem;
import com.brilelin.tao.model.AppConfig;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.widget.AutoScrollViewPager;
import com.brilelin.tao.widget.CirclePageIndicator;
import com.vendor.pulltorefresh.PullToRefreshListView;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainListFragment extends BaseFragment implements ApiCallback, MainConstants, ShareMenuItems
{
	/**
	 * Filled from the category's upTime field in onCreateView; saveUpdateTime writes the matching
	 * field back to config.
	 */
	public long lastSyncTime = 0;

	/**
	 * Set from SdkManager.settings in onCreate, then replaced by SettingsStore.settings in
	 * onCreateView, so the timestamps are read from the latter.
	 */
	AppSettings config = null;
	private PhotoSet goodsList = null;
	/**
	 * Consumed by the first shouldRefresh call made while visible, so the age check runs at most
	 * once per fragment instance.
	 */
	private boolean needRefresh = true;
	/**
	 * Time in milliseconds of the last network load for this category; 0 means none was recorded
	 * and shouldRefresh never treats the data as stale.
	 */
	private long lastLoadTime = 0;

	/**
	 * Snapshot of ActMain's wifi mode and switch state, compared against the live values to detect
	 * a settings change.
	 */
	int lastWifiMode = 0, lastSwitchState = 0;
	/**
	 * tabType 0 lists a PhotoSet's sections, any other value its pending sections; category
	 * defaults to 99.
	 */
	public int tabType = 0, category = 99;
	public int itemWidth = 0, leftItemWidth = 0, rightItemWidth = 0;

	public MainListFragment()
	{
		// The handler exists from construction so the adapters built in onCreateView can post
		// clicks to it.
		handler = new MainListHandler(this);
	}

	static void clearForceReload(MainListFragment fragment)
	{
		fragment.forceReload = false;
	}

	static void resetSortSettings(MainListFragment fragment)
	{
		// Only the wifi mode is cleared, so the next refreshIfSettingsChanged rebuilds the list
		// unless ActMain's current wifi mode is also 0.
		fragment.lastWifiMode = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		int margin;
		final Resources res = getResources();
		final Activity activity = getActivity();
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.lay_main_mid, container, false);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_loading);
		reloadLayout = (LinearLayout) rootView.findViewById(R.id.layout_reload);
		goodsListLayout = (RelativeLayout) rootView.findViewById(R.id.layout_mid_goods_list);

		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView_goods);
		goodsListView = listView.getRefreshableView();
		listView.setOnRefreshListener(new MainListRefreshListener(this));

		margin = res.getDimensionPixelOffset(R.dimen.item_goods_bg_default_margin_left);

		// Integer division happens before multiplying; with mode 720, margin 10 and right margin
		// 8: itemWidth 720-40=680, leftItemWidth (700/9)*4-10=77*4-10=298, rightItemWidth
		// 77*5-16=369.
		itemWidth = SdkManager.mode - (margin * 4);
		leftItemWidth = ((SdkManager.mode - margin * 2) / 9) * 4 - margin;
		int rightMargin = res.getDimensionPixelOffset(R.dimen.item_goods_list_r_margin_left);
		rightItemWidth = ((SdkManager.mode - margin * 2) / 9) * 5 - rightMargin * 2;

		// The adapter gets the handler so taps on list rows come back as handler messages.
		adapter = new GoodsListAdapter(getActivity(), handler, itemWidth, leftItemWidth, goodsListView);
		headerView = (RelativeLayout) inflater.inflate(R.layout.lay_list_head_viewpager, null);
		// The banner header is added before setAdapter, the order older ListView versions require
		// for header views.
		goodsListView.addHeaderView(headerView);
		goodsListView.setAdapter(adapter);

		bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager_content);
		bannerPager.setInterval();
		adPagerAdapter = new AdapterAdImgPager(getActivity(), handler);
		bannerPager.setAdapter(adPagerAdapter);
		pageIndicator = (CirclePageIndicator) headerView.findViewById(R.id.pageindicator);
		pageIndicator.setViewPager(bannerPager);
		// The indicator is the pager's page listener, so the dots follow both swipes and
		// auto-scroll.
		bannerPager.setOnPageChangeListener(pageIndicator);

		footerView = (LinearLayout) inflater.inflate(R.layout.lay_list_footer_view, null);
		goodsListView.addFooterView(footerView);
		// The footer stays hidden until bindPhotoSet finds at least one goods item.
		footerView.setVisibility(View.GONE);

		config = SettingsStore.settings;
		// An id outside the four cases leaves both times at their previous values and redPointView
		// null.
		switch (category)
		{
		case 99:
			lastSyncTime = config.upTime9;
			lastLoadTime = config.rfreshTime9;
			redPointView = (ImageView) activity.findViewById(R.id.image_red_point_nine);
			break;

		case 199:
			lastSyncTime = config.upTime19;
			lastLoadTime = config.rfreshTime19;
			redPointView = (ImageView) activity.findViewById(R.id.image_red_point_nineteen);
			break;

		case 299:
			lastSyncTime = config.upTime29;
			lastLoadTime = config.rfreshTime29;
			redPointView = (ImageView) activity.findViewById(R.id.image_red_point_twentynine);
			break;

		case 2099:
			lastSyncTime = config.upTimeQj;
			lastLoadTime = config.rfreshTimeQj;
			redPointView = (ImageView) activity.findViewById(R.id.image_red_point_jingpin);
			break;
		}

		// Loading starts only after every view exists, because loadData returns early while
		// reloadLayout is null.
		loadData(category);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		config = SdkManager.settings;
		// The display-mode snapshot is taken before the views exist, so the first bind uses it.
		this.loadSortSettings();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the handler first makes onBulletinWithVersion send nothing if a request
		// finishes after destruction.
		handler = null;
		config = null;
		if (adapter != null)
		{
			adapter.release();
			adapter = null;
		}
		if (adPagerAdapter != null)
		{
			adPagerAdapter.recycle();
			adPagerAdapter = null;
		}
		goodsListView = null;
		listView = null;
		headerView = null;
		footerView = null;
		if (goodsList != null)
		{
			goodsList.reset(true);
			goodsList = null;
		}

		cachedUrl = null;
	}

	/**
	 * Creates the set lazily, so callers get an empty PhotoSet before any data arrives.
	 */
	final PhotoSet getGoodsList()
	{
		if (goodsList == null)
		{
			goodsList = new PhotoSet();
		}
		return goodsList;
	}

	/**
	 * 把加载好的数据绑定到列表和广告栏
	 * 
	 * @param fragment fragment
	 * @param set 数据
	 */
	static void bindPhotoSet(MainListFragment fragment, PhotoSet set)
	{
		// A null set leaves every view untouched.
		if (set != null)
		{
			// The adapter's display and view modes are set before items, so the rows are drawn
			// with the current settings.
			fragment.adapter.setDisplayMode(fragment.lastSwitchState, fragment.lastWifiMode);
			fragment.adapter.setViewMode(fragment.tabType);
			ArrayList<GoodsItem> goods;
			if (fragment.tabType == 0)
			{
				goods = set.getSections();
			}
			else
			{
				goods = set.getPendingSections();
			}
			fragment.adapter.setItems(set, goods);
			ArrayList<AdItem> ads = set.getPhotos();
			// The banner adapter takes the ad list before sizing, so page count and pages agree.
			fragment.adPagerAdapter.setAds(ads);
			if (ads != null)
			{
				int size = ads.size();
				ViewGroup.LayoutParams params = fragment.bannerPager.getLayoutParams();
				if (size > 0)
				{
					fragment.headerView.setVisibility(View.VISIBLE);
					fragment.bannerPager.setCurrentItem(0);
					fragment.pageIndicator.setPageCount(size);
					AdItem first = ads.get(0);
					// 按第一张广告图的宽高比计算广告栏高度
					if (first.width != 0 && first.height != 0)
					{
						// The banner height keeps the first ad's aspect ratio at full width; a
						// 640x200 ad with mode 720 gives 200*720/640=225. A zero width or height
						// leaves the size unchanged.
						int height = first.height * SdkManager.mode / first.width;
						params.width = SdkManager.mode;
						params.height = height;
					}
				}
				else
				{
					// With an empty ad list, the banner is collapsed to zero size and the header
					// hidden.
					params.width = 0;
					params.height = 0;
					fragment.headerView.setVisibility(View.GONE);
					fragment.pageIndicator.setPageCount(0);
				}
			}
			else
			{
				fragment.headerView.setVisibility(View.GONE);
				fragment.pageIndicator.setPageCount(0);
			}
			if (goods.size() > 0)
			{
				fragment.footerView.setVisibility(View.VISIBLE);
			}
			else
			{
				fragment.footerView.setVisibility(View.GONE);
			}
			// Auto-scroll runs only with two or more ads.
			if (ads.size() > 1)
			{
				fragment.bannerPager.startAutoScroll();
			}
			else
			{
				fragment.bannerPager.stopAutoScroll();
			}
		}
	}

	/**
	 * 是否只需刷新列表显示
	 * 
	 * @return false：已开始重新加载数据; true：只需刷新显示
	 */
	final boolean shouldRefresh()
	{
		// Returns false only when it has started a reload: on the first visible call, if the last
		// load is older than 10 minutes. E.g. loaded at 12:00, checked at 12:11: 12:10 is before
		// now, so pull-to-refresh starts. Every other call returns true.
		boolean needLoadData = true;

		if (needRefresh && visible)
		{
			needRefresh = false;

			// 上次刷新超过10分钟则重新加载
			if (lastLoadTime != 0)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(lastLoadTime));
				calendar.add(Calendar.MINUTE, 10);
				if (calendar.getTimeInMillis() < System.currentTimeMillis())
				{
					needLoadData = false;
				}
			}

			if (!needLoadData)
			{
				listView.setRefreshing();
				return false;
			}
		}

		return true;
	}

	final void forceRefresh()
	{
		// Setting forceReload makes loadData skip the cached file and go to the network.
		forceReload = true;
		loadData(category);
	}

	/**
	 * 打开广告： 网页或广告商品列表
	 * 
	 * @param fragment fragment
	 * @param position 广告位置
	 */
	static void openAd(MainListFragment fragment, int position)
	{
		// A missing ad or an empty url does nothing. Type 0 opens the url in the web screen; any
		// other type opens the ad list screen with the ad's id.
		AdItem item = (AdItem) fragment.adPagerAdapter.getAd(position);
		if (item != null && !DeviceUtils.isEmpty(item.url))
		{
			if (item.type == 0)
			{
				Intent intent = new Intent(fragment.getActivity(), ActCommonWeb.class);
				intent.putExtra("KEY_WEBURL", item.url);
				intent.putExtra("KEY_TITLE", item.title);
				fragment.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(fragment.getActivity(), ActAdList.class);
				intent.putExtra("KEY_ID", item.id);
				intent.putExtra("KEY_TITLE", item.title);
				fragment.startActivity(intent);
			}
		}
	}

	static void saveUpdateTime(MainListFragment fragment, long time)
	{
		// Only updates the in-memory config; an unknown category changes nothing.
		switch (fragment.category)
		{
		case 99:
			fragment.config.upTime9 = time;
			break;

		case 199:
			fragment.config.upTime19 = time;
			break;

		case 299:
			fragment.config.upTime29 = time;
			break;

		case 2099:
			fragment.config.upTimeQj = time;
			break;
		}
	}

	/**
	 * Takes effect only if called before onCreateView, which reads the category to choose
	 * timestamps and load data.
	 */
	public final void setCategory(int cateogy)
	{
		this.category = cateogy;
	}

	// 以下代码操作 排序设置 修改
	private void loadSortSettings()
	{
		lastWifiMode = ActMain.getWifiMode();
		lastSwitchState = ActMain.getSwitchState();
	}

	/**
	 * 查看设置是否需要刷新
	 * 
	 * @return 根据设置 是否刷新列表
	 */
	public final boolean refreshIfSettingsChanged()
	{
		// When either setting differs from the snapshot, the snapshot is refreshed and images are
		// released. The adapter is detached and reattached with the new mode so every row is
		// recreated. Returns false when the adapter does not exist yet.
		boolean bRefresh = false;

		if (adapter != null)
		{
			if (ActMain.getWifiMode() != lastWifiMode || ActMain.getSwitchState() != lastSwitchState)
			{
				loadSortSettings();
				adapter.clearImages();
				goodsListView.setAdapter(null);
				PhotoSet set = getGoodsList();
				if (set != null)
				{
					set.recycleAll();
				}

				adapter.setDisplayMode(lastSwitchState, lastWifiMode);
				goodsListView.setAdapter(adapter);
				bRefresh = true;
			}
		}

		return bRefresh;
	}

	/**
	 * Unlike refreshIfSettingsChanged, this updates the mode without clearing images or rebuilding
	 * the list.
	 */
	public final void applySortSettings()
	{
		loadSortSettings();
		if (adapter != null)
		{
			adapter.setDisplayMode(lastSwitchState, lastWifiMode);
		}
	}

	public final void refresh()
	{
		this.forceRefresh();
	}

	@Override
	public final void setActive(boolean v)
	{
		// Visibility is recorded even before the views exist, so a later shouldRefresh sees it.
		visible = v;

		if (adapter == null)
		{
			return;
		}

		// A settings rebuild replaces the normal show or hide handling for this call.
		if (!refreshIfSettingsChanged())
		{
			if (v)
			{
				if (shouldRefresh())
				{
					// The list is only redrawn when shouldRefresh did not already start a reload.
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				// While hidden, the adapter's images and the set's images are released.
				adapter.clearImages();
				PhotoSet set = getGoodsList();
				if (set != null)
				{
					set.recycleAll();
				}
			}
		}
	}

	/**
	 * 从网络或缓存获取商品列表
	 * 
	 * @param goodsType 商品类型
	 */
	private void loadData(int goodsType)
	{
		if (reloadLayout == null)
		{
			return;
		}

		// The full-screen spinner shows only when there are no goods yet; otherwise the old list
		// stays visible during the load.
		loading = true;
		reloadLayout.setVisibility(View.GONE);
		PhotoSet list = getGoodsList();
		if (list == null || list.getSections().size() <= 0)
		{
			loadingLayout.setVisibility(View.VISIBLE);
		}

		String fileName = null;
		if (!forceReload)
		{
			// A null or empty name from SdkManager means no cached file, which falls through to
			// the network.
			fileName = SdkManager.writeLocalFile(null, 123, goodsType, 0);
		}
		if (forceReload || DeviceUtils.isEmpty(fileName))
		{
			// forceReload is set on the network path so onBulletinWithVersion records the refresh
			// time for this result.
			forceReload = true;

			// The category is passed with the request so it comes back as extra in
			// onBulletinWithVersion.
			SdkManager.submit(new NetworkRequest(2, ApiHelper.buildGoodsRequest(goodsType), this, 123, goodsType));
		}
		else
		{
			SdkManager.reportResult(fileName, this, goodsType);
		}
	}

	@Override
	public final void onBulletin(Result<PhotoSet> result)
	{
	}

	/**
	 * 商品列表加载结果， 转发给 handler
	 * 
	 * @param result result
	 * @param extra 商品类型
	 */
	@Override
	public final void onBulletinWithVersion(Result<PhotoSet> result, int extra)
	{
		// loading is cleared even when the handler is already gone.
		loading = false;
		if (handler != null)
		{
			long lastRefreshTime = 0;
			// A result counts as success only with code 100 and a non-null value; anything else,
			// including null, sends what 1.
			if (result != null && result.value != null && result.code == 100)
			{
				// 非缓存数据， 更新最后一次刷新时间
				if (forceReload)
				{
					lastRefreshTime = System.currentTimeMillis();
					switch (extra)
					{
					case 99:
						config.rfreshTime9 = lastRefreshTime;
						break;

					case 199:
						config.rfreshTime19 = lastRefreshTime;
						break;

					case 299:
						config.rfreshTime29 = lastRefreshTime;
						break;

					case 2099:
						config.rfreshTimeQj = lastRefreshTime;
						break;
					}

					lastLoadTime = lastRefreshTime;
					SettingsStore.saveSettings(getActivity());
				}

				Message m = new Message();
				m.what = 2;
				m.obj = result.value;
				// arg1 carries the category the result belongs to.
				m.arg1 = extra;
				handler.sendMessage(m);
			}
			else
			{
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public final void onBaseResponse(ResultBase result)
	{
	}

	@Override
	public final void onUpdateInfo(Result<AppConfig> result)
	{
	}

	@Override
	public final void onGoodsReportResponse(ResultBase result)
	{
	}

	@Override
	public final void onFinish()
	{
	}

	public final void reportClick(String targetId, String goodsId)
	{
		// Click reports use request type 4 with zero extras, and the response callbacks here
		// ignore the reply.
		SdkManager.submit(new NetworkRequest(4, ApiHelper.buildClickRequest(targetId, goodsId), this, 0, 0));
	}

	private int checkedState = -1;
	private boolean hasLoaded = false, visible = false;

	ImageView redPointView = null;
	/**
	 * The MainListHandler created in the constructor; null after onDestroy.
	 */
	Handler handler = null;
	/**
	 * forceReload stays true after a network load until clearForceReload resets it.
	 */
	boolean loading = false, forceReload = false;

	RelativeLayout loadingLayout, headerView;
	LinearLayout reloadLayout, footerView;
	PullToRefreshListView listView;
	PinnedSectionListView goodsListView;
	private RelativeLayout goodsListLayout;
	private LayoutInflater inflater = null;
	private View rootView;
	GoodsListAdapter adapter = null;

	AdapterAdImgPager adPagerAdapter = null;
	AutoScrollViewPager bannerPager;
	CirclePageIndicator pageIndicator;
	String cachedUrl = null;
}
