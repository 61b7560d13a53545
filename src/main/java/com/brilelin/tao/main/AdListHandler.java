/*
 * Handles the ad list screen's messages on the UI thread. On what 2 it merges a freshly loaded
 * PhotoSet into the activity's existing adData and rebinds the list. On what 1 it reports a load
 * failure. On 3 and 4 it opens the detail or share screen for the tapped item, and on 6 it opens a
 * banner ad. The handler reads and writes the activity's fields directly, so it shares the
 * activity's state and runs only when the activity's handler field is still set.
 */
package com.brilelin.tao.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.QApplication;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.vendor.EventTracker;

/**
 * 数据请求处理器
 */
final class AdListHandler extends Handler
{
	final ActAdList activity;

	/**
	 * 构造方法
	 * 
	 * @param activity 广告列表界面
	 */
	AdListHandler(ActAdList activity)
	{
		this.activity = activity;
	}

	/**
	 * 消息分发， 响应用户操作
	 * 
	 * @param msg 消息
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		// Once the activity's handler field is null, every message is dropped, so a late message
		// never touches views that are being torn down.
		if (null == activity.handler)
		{
			return;
		}

		switch (msg.what)
		{
		case 2:/** 网络数据加载OK */
			activity.reloadLayout.setVisibility(View.GONE);
			activity.loadingLayout.setVisibility(View.GONE);

			if (null != activity.listView)
			{
				activity.listView.onRefreshComplete();
			}

			// 根据网络连接类型自动刷新图片
			int networkType = DeviceUtils.getNetworkType(activity.getBaseContext());
			// Network type 1 is checked against showModeWifi and type 2 against showModeGprs; any
			// other type leaves startDownload false, so images are not switched on automatically.
			boolean startDownload = false;
			if (1 == networkType)
			{
				if (activity.config.showModeWifi == 1)
				{
					startDownload = true;
				}
			}
			else if (2 == networkType)
			{
				if (activity.config.showModeGprs == 1)
				{
					startDownload = true;
				}
			}

			// The switch is only turned on here, never off, and only when it is not already
			// checked; the two flags are assigned before setChecked(true).
			if (startDownload && !activity.switchBox.isChecked())
			{
				activity.wifiState = 1;
				activity.hasLoaded = true;
				activity.switchBox.setChecked(true);
			}

			// A null payload skips the whole rebind, so the spinner and reload views are hidden
			// but the list keeps its old content.
			PhotoSet newlyLoaded = (PhotoSet) msg.obj;
			if (newlyLoaded != null)
			{
				PhotoSet currentSet = activity.adData;
				if (currentSet != null)
				{
					// The adapter is detached and images cleared before the current set is reset,
					// so the list never draws rows from a half-emptied set.
					activity.pinnedListView.setAdapter(null);
					activity.listAdapter.clearImages();
					activity.imagePagerAdapter.showDefaultImages();
					// The activity's existing PhotoSet is refilled in place rather than replaced,
					// so anything already holding adData sees the new sections, pending sections,
					// title and photos.
					currentSet.reset(false);
					currentSet.getSections().addAll(newlyLoaded.getSections());
					currentSet.getPendingSections().addAll(newlyLoaded.getPendingSections());
					currentSet.title = newlyLoaded.title;
					currentSet.getPhotos().addAll(newlyLoaded.getPhotos());

					// The loaded set's lists are emptied after copying, so only the activity's set
					// keeps references to the items.
					newlyLoaded.getSections().clear();
					newlyLoaded.getPendingSections().clear();
					newlyLoaded.getPhotos().clear();
				}

				currentSet = activity.adData;
				if (currentSet != null)
				{
					ActAdList.showAdData(activity, currentSet);
				}

				// The adapter is reattached even when adData is null, in which case nothing was
				// merged and the list shows whatever the adapter already held.
				activity.pinnedListView.setAdapter(activity.listAdapter);
				activity.listAdapter.notifyDataSetChanged();
				// The subtitle stored here is later sent to the detail screen when an item is
				// clicked (what 3).
				activity.title = newlyLoaded.subtitle;
			}
			break;

		case 1:/** 网络数据加载失败 */
			activity.loadingLayout.setVisibility(View.GONE);
			PhotoSet set = activity.adData;
			// The reload view appears only when there is nothing to show; with existing sections
			// the old list stays and only the toast reports the error.
			if (set == null || set.getSections().size() <= 0)
			{
				activity.reloadLayout.setVisibility(View.VISIBLE);
			}

			Toast.makeText(activity.getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
			if (null != activity.listView)
			{
				activity.listView.onRefreshComplete();
			}
			break;

		case 3: /** 响应列表项点击 */
			// arg1 is the list position; the item is stored on the application object, which is
			// how the next screen gets it rather than through the intent.
			GoodsItem data = activity.listAdapter.getGoodsItem(msg.arg1);
			((QApplication) activity.getApplication()).setSelectedGoods(data);
			Intent intent = new Intent(activity.getBaseContext(), ActGoodsDetail.class);
			// The extra is added only when a non-empty subtitle was saved from the last successful
			// load.
			if (!DeviceUtils.isEmpty(activity.title))
			{
				intent.putExtra("KEY_COMMON_JS", activity.title);
			}
			activity.startActivity(intent);
			activity.reportClick("p10001", "" + data.goodsId);
			break;

		case 4: /** 响应列表项分享 */
			// Sharing is tracked before the item is looked up, so the event is sent even if the
			// lookup fails.
			EventTracker.trackEvent(activity.getBaseContext(), "event_id_share_main");
			GoodsItem shareItem = activity.listAdapter.getGoodsItem(msg.arg1);
			((QApplication) activity.getApplication()).setSelectedGoods(shareItem);
			Intent shareIntent = new Intent(activity.getBaseContext(), ActShare.class);
			activity.startActivityRaw(shareIntent);
			// The slide animation is applied right after starting the share screen so it replaces
			// the default transition.
			activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_to_top);
			break;

		case 6:
			// arg1 carries the position of the tapped banner ad.
			ActAdList.openAd(activity, msg.arg1);
			break;

		default:
			break;
		}
	}
}
