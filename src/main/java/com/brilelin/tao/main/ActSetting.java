/*
 * Settings screen: its rows open web pages, feedback, about and share screens, two SwitcherViews
 * show whether showModeWifi and showModeGprs are 0, and one row clears the cache. Cache clearing
 * and version checks are sent to QService as started-service intents. Cache broadcasts come back
 * through CacheReceiver, which turns them into messages 101 and 102 on the SettingHandler.
 * checkNewVersion is overridden to move a stored check time forward and pass its flags to
 * QService.
 */
package com.brilelin.tao.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.service.QService;
import com.brilelin.tao.vendor.EventTracker;
import com.brilelin.tao.widget.SwitcherView;

public class ActSetting extends ActCommon implements View.OnClickListener,
		SettingCallback, ShareMenuItems {

	private ScrollView accountScrollView = null;
	/**
	 * Created in the constructor; CacheReceiver posts to it and ignores broadcasts once onDestroy
	 * sets it to null.
	 */
	Handler handler = null;
	/**
	 * Shared settings from SdkManager.settings, read for both switch states and regUrl.
	 */
	AppSettings config = null;

	/**
	 * Registered in onCreate only if still null, unregistered in onDestroy.
	 */
	private CacheReceiver cacheReceiver = null;

	public ActSetting() {
		handler = new SettingHandler(this);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_setting);

		TextView titleText = (TextView) this.findViewById(R.id.text_title);
		titleText.setText(R.string.str_setting);

		config = SdkManager.settings;

		accountScrollView = (ScrollView) findViewById(R.id.scrollview_account);

		final RelativeLayout regLayout = (RelativeLayout) findViewById(R.id.layout_reg_account);
		regLayout.setOnClickListener(this);
		final RelativeLayout buyRecordLayout = (RelativeLayout) findViewById(R.id.layout_buy_record);
		buyRecordLayout.setOnClickListener(this);
		final RelativeLayout shoppingCarLayout = (RelativeLayout) findViewById(R.id.layout_shopping_car);
		shoppingCarLayout.setOnClickListener(this);
		final RelativeLayout logisticsLayout = (RelativeLayout) findViewById(R.id.layout_check_logistics);
		logisticsLayout.setOnClickListener(this);
		final RelativeLayout collectLayout = (RelativeLayout) findViewById(R.id.layout_collect);
		collectLayout.setOnClickListener(this);

		final RelativeLayout helpLayout = (RelativeLayout) findViewById(R.id.layout_shopping_guide);
		helpLayout.setOnClickListener(this);

		final RelativeLayout shareAppLayout = (RelativeLayout) findViewById(R.id.layout_share_app);
		shareAppLayout.setOnClickListener(this);
		final RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.layout_check_update);
		updateLayout.setOnClickListener(this);
		final RelativeLayout clearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clear_cache);
		clearCacheLayout.setOnClickListener(this);
		final RelativeLayout fbLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
		fbLayout.setOnClickListener(this);
		final RelativeLayout aboutUsLayout = (RelativeLayout) findViewById(R.id.layout_about_us);
		aboutUsLayout.setOnClickListener(this);

		TextView updateText = (TextView) this
				.findViewById(R.id.text_check_update);
		updateText.setText(getString(R.string.str_check_update,
				DeviceUtils.versionName));

		clearCacheText = (TextView) findViewById(R.id.text_clear_cache);
		clearCacheText.setText(getString(R.string.str_clear_cache, ""));

		SwitcherView switcherView = (SwitcherView) this
				.findViewById(R.id.switch_wifi_mode);
		// On when the stored mode is 0, the opposite of ActMain's checkbox, which is checked when
		// the mode is 1.
		switcherView.setSwitchedOn(config.showModeWifi == 0);
		switcherView.setListener(new PrimarySwitchListener(this));

		SwitcherView gprsSwitch = (SwitcherView) this
				.findViewById(R.id.switch_list_mode);
		gprsSwitch.setSwitchedOn(config.showModeGprs == 0);
		gprsSwitch.setListener(new SecondarySwitchListener(this));

		// Listens for the clear-finished and cache-size actions under the app's xgservice prefix.
		if (null == cacheReceiver) {
			cacheReceiver = new CacheReceiver();
			final IntentFilter filter = new IntentFilter();
			filter.addAction("com.brilelin.tao.xgservice.clear.cache.finish");
			filter.addAction("com.brilelin.tao.xgservice.check_cache_size");
			registerReceiver(cacheReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this CacheReceiver ignores any broadcast until it is unregistered below.
		handler = null;
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
	}

	/**
	 * Bound in onCreate and set to the clearing text when a clear starts.
	 */
	TextView clearCacheText = null;

	@Override
	public void onClick(View v) {

		// The base context is used for event tracking, for building every intent and for starting
		// QService.
		final Context ctx = getBaseContext();
		Intent intent;

		switch (v.getId()) {
		case R.id.layout_share_app:
			EventTracker.trackEvent(ctx, "ed_share_app_by_user");
			ActShare.startShare(this, true);
			break;
		case R.id.layout_check_update:
			Toast.makeText(ctx, R.string.str_check_updating, Toast.LENGTH_SHORT)
					.show();
			// Unlike the other rows this returns directly; the flags request a user-initiated
			// version check without a cache-size check.
			checkNewVersion(false, true);
			return;
		case R.id.layout_reg_account:
			EventTracker.trackEvent(ctx, "ed_reg_taobao");
			intent = new Intent(ctx, ActCommonWeb.class);
			// regUrl comes from config, while the next four rows use fixed ACCOUNT_URLS entries 0
			// to 3 from the implemented interfaces.
			intent.putExtra("KEY_WEBURL", config.regUrl);
			startActivity(intent);
			break;
		case R.id.layout_buy_record:
			EventTracker.trackEvent(ctx, "event_id_buy_record");
			intent = new Intent(ctx, ActCommonWeb.class);
			intent.putExtra("KEY_WEBURL", ACCOUNT_URLS[0]);
			startActivity(intent);
			break;
		case R.id.layout_shopping_car:
			EventTracker.trackEvent(ctx, "event_id_shop_car");
			intent = new Intent(ctx, ActCommonWeb.class);
			intent.putExtra("KEY_WEBURL", ACCOUNT_URLS[1]);
			startActivity(intent);
			break;
		case R.id.layout_check_logistics:
			EventTracker.trackEvent(ctx, "event_id_check_logistics");
			intent = new Intent(ctx, ActCommonWeb.class);
			intent.putExtra("KEY_WEBURL", ACCOUNT_URLS[2]);
			startActivity(intent);
			break;
		case R.id.layout_collect:
			EventTracker.trackEvent(ctx, "event_id_collect");
			intent = new Intent(ctx, ActCommonWeb.class);
			intent.putExtra("KEY_WEBURL", ACCOUNT_URLS[3]);
			startActivity(intent);
			break;
		case R.id.layout_shopping_guide: 
			EventTracker.trackEvent(ctx, "ed_shopping_guide");
			intent = new Intent(ctx, ActCommonWeb.class);
			intent.putExtra("KEY_TITLE", "帮助");
			intent.putExtra("KEY_WEBURL",
					"http://shop.example/index.php?/web/help");
			startActivity(intent);
			break;
		case R.id.layout_feedback:
			EventTracker.trackEvent(ctx, "event_id_feedback");
			intent = new Intent(ctx, ActUserFB.class);
			startActivity(intent);
			break;
		case R.id.layout_about_us:
			intent = new Intent(ctx, ActAboutUs.class);
			startActivity(intent);
			break;
		case R.id.layout_clear_cache:
			// Label and toast show the clearing state at once; QService gets KEY_CLEAR_CACHE_SIZE
			// true, and CacheReceiver maps the finish action to message 102.
			clearCacheText.setText(R.string.str_clearing);
			Toast.makeText(ctx, R.string.str_clearing, Toast.LENGTH_SHORT)
					.show();
			intent = new Intent(ctx, QService.class);
			intent.putExtra("KEY_CLEAR_CACHE_SIZE", true);
			ctx.startService(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the two cache actions to empty messages, finish to 102 and size check to 101, leaving
	 * the work to SettingHandler.
	 */
	private final class CacheReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (null == handler) {
				return;
			}
			final String action = intent.getAction();
			if ("com.brilelin.tao.xgservice.clear.cache.finish".equals(action)) {
				handler.sendEmptyMessage(102);
			} else if ("com.brilelin.tao.xgservice.check_cache_size".equals(action)) {
				handler.sendEmptyMessage(101);
			}
		}
	}

	@Override
	protected final void checkNewVersion(boolean checkCache,
			boolean userCheck) {
		if (null == SettingsStore.settings) {
			return;
		}
		final Context ctx = getBaseContext();

		final long nowTime = System.currentTimeMillis();
		// Example: now at 1,000,000 ms, past a chkUpdateTime of 900,000, stores 1,600,000; a call
		// before that time leaves it unchanged.
		if (nowTime > SettingsStore.settings.chkUpdateTime) {
			// next check no earlier than 10 minutes from now
			SettingsStore.settings.chkUpdateTime = nowTime + 600000L;
			SettingsStore.saveSettings(ctx);
		}

		Intent intent = new Intent();
		intent.putExtra("KEY_CHECK_NEWVER", true);
		intent.putExtra("KEY_CHECK_CACHE_SIZE", checkCache);
		intent.putExtra("KEY_USER_CHECK_NEWVER", userCheck);
		// The extra is added only while isFirst is true; otherwise it is absent rather than false.
		if (SettingsStore.settings.isFirst) {
			intent.putExtra("KEY_FIRST_RUN", true);
		}
		intent.setClass(ctx, QService.class);
		ctx.startService(intent);
	}
}
