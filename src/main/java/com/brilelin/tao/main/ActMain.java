/*
 * Main screen activity: it checks the package name, takes the shared AppSettings from SdkManager,
 * and builds a ViewPager whose pages 0 to 3 are chosen by four tab checkboxes. A list-mode switch
 * checkbox is kept in step with the network type, and the static ints wifiMode and switchState
 * record that mode for other classes. onCreate, onResume and the inner broadcast receiver all
 * rewrite these from config.showModeWifi on wifi or config.showModeGprs on mobile data. The
 * Handler made in the constructor is shared with the pager adapter and carries the delayed welcome
 * runnable. Back presses may lead to a share screen or to the exit dialog that onCreateDialog
 * builds.
 */
package com.brilelin.tao.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.api.ApiConfig;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.EventTracker;
import com.brilelin.tao.vendor.QqShareHelper;
import com.brilelin.tao.vendor.ShareSettingsStore;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class ActMain extends ActCommon implements View.OnClickListener, MainConstants, ShareMenuItems {

	/**
	 * Shared settings object taken from SdkManager.settings in onCreate; edits made here, such as
	 * clearing isFirst or commentTime, are persisted through SettingsStore.saveSettings.
	 */
	AppSettings config = null;
	/**
	 * Created in the constructor so it already exists when onCreate hands it to
	 * AdapterMainViewPager and posts the welcome runnable; set to null in onDestroy.
	 */
	Handler handler = null;

	LinearLayout bottomRadioLayout = null;
	TextView titleText;
	CheckBox nineCheckBox, nineteenCheckBox, twentyNineCheckBox, chaoZhiCheckBox; 
	private ImageView redPointNine = null;
	private ImageView redPointNineteen = null;
	private ImageView redPointTwentyNine = null;
	private ImageView redPointJingpin = null;
	private RelativeLayout goodsTitleLayout;
	private RelativeLayout accountTitleLayout;
	CheckBox switchCheckBox;
	RelativeLayout welcomeLayout;

	/**
	 * Set to 1 on first run, when the choose-goods radio button is checked.
	 */
	public int tabIndex = 0;
	public int initialTab = 99;

	private QqShareHelper updateManager = null;
	boolean dataLoaded = false;
	boolean pendingCheck = false;
	private LinearLayout serverNoticeLayout = null;
	private TextView serverNoticeText = null;

	ViewPager viewPager = null;
	AdapterMainViewPager pagerAdapter = null;
	/**
	 * Static so other classes can read it through getWifiMode() without an instance, and so
	 * it outlives this activity. It is 0 on wifi and becomes 1 when the switch starts checked or
	 * wifi turns off while switchState is 1.
	 */
	static int wifiMode = 0;
	/**
	 * Copied from showModeWifi or showModeGprs; the switch checkbox is checked exactly when this
	 * equals 1.
	 */
	static int switchState = 0;

	public ActMain() {
		handler = new ActMainHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// onResume and updateRedPoints check config for null before using it. The welcome
		// runnable still queued is dropped with the handler.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		config = null;
		// onCreate can return at the package check before registering, so the receiver may still
		// be null here.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		if (updateManager != null) {
			updateManager.clear();
			updateManager = null;
		}

		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		exitDialog = null;
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		exitDialog = null;

		SdkManager.destroy();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		final String packageName = getPackageName();
		// Returning here also skips binding the views, registering the receiver and posting the
		// welcome runnable, and config stays null; onResume, updateRedPoints and onDestroy all
		// tolerate that state.
		if (null != packageName
				&& !"com.brilelin.tao".equals(packageName)) {
			Toast.makeText(this, R.string.app_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		ApiConfig.isTestMode();

		// Increments the stored run count before config is read below.
		SettingsStore.incrementRunTime(getBaseContext());

		config = SdkManager.settings;
		// isFirst is still true at this point; it is cleared and saved only after the switch is
		// set up further down.
		if (config.isFirst) {
			new InitTask(this).execute();
		}

		serverNoticeLayout = (LinearLayout) this
				.findViewById(R.id.layout_server_notice);
		serverNoticeText = (TextView) this.findViewById(R.id.text_server_notice);

		final Context ctx = getApplicationContext();

		if (SettingsStore.settings.useUmeng) {
			MobclickAgent.updateOnlineConfig(ctx);
		}

		checkNewVersion(true, false);

		switchCheckBox = (CheckBox) this.findViewById(R.id.checkBox_switch);

		goodsTitleLayout = (RelativeLayout) findViewById(R.id.layout_goods_title);
		accountTitleLayout = (RelativeLayout) findViewById(R.id.layout_account_title);

		// 1 = wifi, 2 = mobile network
		final int networkType = DeviceUtils.getNetworkType(this);
		boolean switchOn = false;

		// Example: on wifi with showModeWifi 1, switchOn becomes true, so the box is checked and
		// switchState and wifiMode both become 1, replacing the 0 just set. On mobile data with
		// showModeGprs 0 nothing changes and wifiMode keeps its earlier static value.
		if (1 == networkType) {
			wifiMode = 0;
			if (config.showModeWifi == 1) {
				switchOn = true;
			}
		} else if (2 == networkType) {
			if (config.showModeGprs == 1) {
				switchOn = true;
			}
		}

		if (switchOn) {
			switchCheckBox.setChecked(true);
			switchState = 1;
			wifiMode = 1;
		}

		// The listener is attached only after the initial setChecked, so the startup state does
		// not trigger it.
		switchCheckBox.setOnCheckedChangeListener(new ActMainCheckedListener(this));

		final RadioButton radioNine = (RadioButton) this
				.findViewById(R.id.radiobutton_choose_goods);

		// Clearing isFirst and saving at once means the next launch skips InitTask; this run
		// starts on tab 1 with the choose-goods radio button checked.
		if (config.isFirst) {
			config.isFirst = false;
			SettingsStore.saveSettings(this);
			tabIndex = 1;
			radioNine.setChecked(true);
		}

		ImageView imgSetting = (ImageView) this.findViewById(R.id.button_setting);
		imgSetting.setOnClickListener(this);

		redPointNine = (ImageView) this.findViewById(R.id.image_red_point_nine);
		redPointNineteen = (ImageView) this
				.findViewById(R.id.image_red_point_nineteen);
		redPointTwentyNine = (ImageView) this
				.findViewById(R.id.image_red_point_twentynine);
		redPointJingpin = (ImageView) this
				.findViewById(R.id.image_red_point_jingpin);
		// First red-point pass, once all four views are bound; onResume repeats it.
		updateRedPoints();

		bottomRadioLayout = (LinearLayout) findViewById(R.id.layout_bottom_radio);

		nineCheckBox = (CheckBox) this.findViewById(R.id.checkbox_nine);
		nineteenCheckBox = (CheckBox) this.findViewById(R.id.checkbox_nineteen);
		twentyNineCheckBox = (CheckBox) this
				.findViewById(R.id.checkbox_twentynine);
		chaoZhiCheckBox = (CheckBox) this.findViewById(R.id.checkbox_chaozhi);

		// One listener instance is shared by all four tab checkboxes.
		final ActMainTouchListener checkboxTouch = new ActMainTouchListener(
				this);

		nineCheckBox.setOnTouchListener(checkboxTouch);
		nineteenCheckBox.setOnTouchListener(checkboxTouch);
		twentyNineCheckBox.setOnTouchListener(checkboxTouch);
		chaoZhiCheckBox.setOnTouchListener(checkboxTouch);

		viewPager = (ViewPager) findViewById(R.id.viewpager_main);
		pagerAdapter = new AdapterMainViewPager(
				getSupportFragmentManager(), handler);
		final int count = pagerAdapter.getCount();
		// A limit equal to the page count keeps every page's fragment alive once created instead
		// of releasing pages swiped out of range.
		viewPager.setOffscreenPageLimit(count);
		viewPager.setAdapter(pagerAdapter);
		// The adapter also takes page-change callbacks; the receiver and selectTab ask it for
		// getCurrentFragment.
		viewPager.setOnPageChangeListener(pagerAdapter);

		// Besides the wifi and connectivity actions, the filter takes the app's own getversion
		// action, whose KEY_CFG_CHG extra triggers the tab-title refresh.
		if (null == networkReceiver) {
			networkReceiver = new NetworkStateReceiver();
			final IntentFilter filter = new IntentFilter();
			filter.addAction("com.brilelin.tao.xgservice.getversion");
			filter.addAction("android.net.wifi.STATE_CHANGE");
			filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(networkReceiver, filter);
		}

		welcomeLayout = (RelativeLayout) this.findViewById(R.id.layout_welcome);
		// welcomeLayout is bound just above, before the runnable is posted to run 3000 ms later.
		handler.postDelayed(new ActMainAnimationRunnable(this), 3000);

		titleText = (TextView) this.findViewById(R.id.text_title);
		// The title starts with tabTitle9, matching page 0; selectTab replaces it as tabs change.
		titleText.setText(config.tabTitle9);
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Id 51 builds the QQ share wait dialog and id 1 the exit confirmation; other ids go to
		// the superclass. Both built dialogs are shown here, and the framework keeps the returned
		// dialog for later showDialog calls with the same id.
		Dialog dialog = null;
		switch (id) {
		case 51:
			ProgressDialog progressDialog = new ProgressDialog(this, R.style.progress_dialog);
	        progressDialog.setMessage(getText(R.string.str_share_waitting_qq));
	        progressDialog.show();
	        return progressDialog;
		case 1:
			dialog = new Dialog(this, R.style.dialog_bg_dim_enabled);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			// The exit layout must be set before the findViewById calls below can find its title
			// and buttons.
			dialog.setContentView(R.layout.dlg_c_exit);
			TextView titleText = (TextView) dialog.findViewById(R.id.dialog_title_text);
			// The confirmation text is formatted with the app name as its argument.
			titleText.setText(getString(R.string.str_exit_confirm,
					getString(R.string.app_name)));
			Button yesBtn = (Button) dialog.findViewById(R.id.dialog_update_yes);
			Button noBtn = (Button) dialog.findViewById(R.id.dialog_update_no);
			yesBtn.setOnClickListener(new ActMainExitClickListener(this));
			noBtn.setOnClickListener(new ActMainDismissClickListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Resyncs switchState, wifiMode and the switch checkbox on wifi state broadcasts, and
	 * refreshes tab labels on the getversion broadcast. As an inner class it reads the activity's
	 * config, handler, views and pager adapter directly.
	 */
	private final class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// onDestroy nulls both fields, so this stops work once the activity is gone.
			if (null == handler && null == config) {
				return;
			}
			final String action = intent.getAction();

			// This branch acts only while wifi is connected. switchState and the checkbox take the
			// wifi mode when switchState and the wifi mode disagree: either showModeWifi is 0 and
			// switchState is not 0, or showModeWifi is non-zero and switchState is 0.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				if (DeviceUtils.isWifiConnected(getBaseContext())) {
					boolean changeSwitch = false;
					if (config.showModeWifi == 0) {
						if (switchState != 0) {
							changeSwitch = true;
						}
					} else {
						if (switchState == 0) {
							changeSwitch = true;
						}
					}
					if (changeSwitch) {
						switchState = config.showModeWifi;
						// The checked listener is attached by now, so a change in the checked
						// state reaches ActMainCheckedListener.
						switchCheckBox.setChecked(switchState == 1);
					}
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				boolean applyNewWifiState = false;
				boolean needUpdateSwitchMode = false;
				// A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so it is
				// handled like a disable.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLING:
				case WifiManager.WIFI_STATE_DISABLED:
					// Example: wifi turns off while switchState is 1, so wifiMode becomes 1 and
					// the current list re-sorts below; with switchState 0 nothing is applied.
					if (switchState == 1) {
						applyNewWifiState = true;
						wifiMode = 1;
					}
					break;
				// Example: wifi enabled with showModeWifi 1 and switchState 0 sets switchState to
				// 1, so below the checkbox is checked instead of calling applySortSettings.
				case WifiManager.WIFI_STATE_ENABLED:
					applyNewWifiState = true;
					wifiMode = 0;
					if (config.showModeWifi == 0) {
						if (switchState != 0) {
							needUpdateSwitchMode = true;
							switchState = 0;
						}
					} else {
						if (switchState == 0) {
							needUpdateSwitchMode = true;
							switchState = 1;
						}
					}
					break;
				default:
					break;
				}
				final MainListFragment listFragment = (MainListFragment) pagerAdapter
						.getCurrentFragment();
				// The checkbox update and the re-sort both happen only when the adapter has a
				// current fragment.
				if (null != listFragment) {
					// At most one of the two runs: a switch change updates the checkbox, otherwise
					// a wifi state change re-sorts the list directly.
					if (needUpdateSwitchMode) {
						switchCheckBox.setChecked(switchState == 1);
					} else if (applyNewWifiState) {
						listFragment.applySortSettings();
					}
				}
			} else if ("com.brilelin.tao.xgservice.getversion".equals(action)) {
				// Labels change only when KEY_CFG_CHG is true, and an empty title in config leaves
				// that label as it was.
				if (intent.getBooleanExtra("KEY_CFG_CHG", false)
						&& null != config) {
					if (!DeviceUtils.isEmpty(config.tabTitle9)) {
						nineCheckBox.setText(config.tabTitle9);
					}
					if (!DeviceUtils.isEmpty(config.tabTitle19)) {
						nineteenCheckBox.setText(config.tabTitle19);
					}
					if (!DeviceUtils.isEmpty(config.tabTitle29)) {
						twentyNineCheckBox.setText(config.tabTitle29);
					}
					if (!DeviceUtils.isEmpty(config.tabTitleChao)) {
						chaoZhiCheckBox.setText(config.tabTitleChao);
					}
				}

			}
		}
	}

	/**
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	private NetworkStateReceiver networkReceiver = null;

	private Dialog exitDialog = null;

	@Override
	public void onBackPressed() {
		// appShareTime is reset and saved before the share screen opens, so the prompt comes at most
		// once. If startShareApp returns false, the back press falls through to the comment check.
		if (ShareSettingsStore.settings.appShareTime > 0) {
			// Example: appShareTime 5 and runTime 5 clears and saves appShareTime and opens the
			// share screen; with runTime 4 the press goes on to the comment check.
			if (config.runTime >= ShareSettingsStore.settings.appShareTime) {
				ShareSettingsStore.settings.appShareTime = 0;
				ShareSettingsStore.saveSettings(this);
				if (ActShare.startShareApp(this)) {
					return;
				}
			}
		}

		// On this branch the press only clears and saves commentTime; the next press, with
		// commentTime 0, reaches showDialog(1).
		if (config.commentTime > 0 && config.runTime >= config.commentTime) {
			config.commentTime = 0;
			SettingsStore.saveSettings(this);
		} else {
			// Id 1 is the exit confirmation built in onCreateDialog.
			showDialog(1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume's getIntent see its KEY_NOTIFICATION extra instead
		// of the one from the first launch.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActShare.startShare(this, false);
		updateRedPoints();

		// Clears every notification this app has posted whenever the main screen comes back to the
		// foreground.
		NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notifManager != null) {
			notifManager.cancelAll();
		}

		final String pushFlag = getIntent().getStringExtra("KEY_NOTIFICATION");
		if (!DeviceUtils.isEmpty(pushFlag)) {
			// Only the auto_push_click value is tracked; other non-empty values are ignored.
			if (pushFlag.equals("auto_push_click")) {
				EventTracker.trackEvent(getBaseContext(),
						"ed_auto_push_click");
			}
		}

		// Both can be null when onCreate returned at the package check.
		if (null != switchCheckBox && null != config) {
			final int networkType = DeviceUtils.getNetworkType(this);
			boolean restoreSwitch = false;

			// Unlike onCreate, switchState takes the stored mode value as it is, and the box
			// changes only if they differed. Example: mobile data with showModeGprs 1 and
			// switchState 0 sets switchState to 1 and checks the box; wifiMode is left alone on
			// mobile data.
			if (1 == networkType) {
				wifiMode = 0;
				if (config.showModeWifi != switchState) {
					restoreSwitch = true;
					switchState = config.showModeWifi;
				}
			} else if (2 == networkType) {
				if (config.showModeGprs != switchState) {
					restoreSwitch = true;
					switchState = config.showModeGprs;
				}
			}

			if (restoreSwitch) {
				switchCheckBox.setChecked(switchState == 1);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_setting:
			final Intent intent = new Intent(getBaseContext(), ActSetting.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Slides the bottom tab bar in over 150 ms, overriding the duration from slide_in_bottom;
	 * ActMainSlideInListener receives the animation callbacks.
	 */
	void showBottomBar() {
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_in_bottom);
		animation.setDuration(150L);
		animation.setAnimationListener(new ActMainSlideInListener(this));
		bottomRadioLayout.startAnimation(animation);
	}

	/**
	 * Mirror of showBottomBar using slide_out_bottom and ActMainSlideOutListener.
	 */
	void hideBottomBar() {
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_out_bottom);
		animation.setDuration(150L);
		animation.setAnimationListener(new ActMainSlideOutListener(this));
		bottomRadioLayout.startAnimation(animation);
	}

	void enableSwitch() {
		switchCheckBox.setEnabled(true);
	}

	void disableSwitch() {
		switchCheckBox.setEnabled(false);
	}

	/**
	 * Only ever makes points visible, never hides them. Example: an upTime9 in the past shows
	 * redPointNine, while a future upTime19 leaves redPointNineteen as it was.
	 */
	private void updateRedPoints() {
		if (null != config && null != redPointNine) {
			final long now = System.currentTimeMillis();
			if (now > config.upTime9) {
				redPointNine.setVisibility(View.VISIBLE);
			}
			if (now > config.upTime19) {
				redPointNineteen.setVisibility(View.VISIBLE);
			}
			if (now > config.upTime29) {
				redPointTwentyNine.setVisibility(View.VISIBLE);
			}
			if (now > config.upTimeQj) {
				redPointJingpin.setVisibility(View.VISIBLE);
			}
		}
	}

	// Marks the chosen tab; if its page is already shown and has new data, the list reloads
	void selectTab(int checkedId, boolean switchPage) {
		// Defaults to 1, which the nineteen case relies on because it does not set page.
		int page = 1;
		final long now = System.currentTimeMillis();
		boolean hasNewData;
		// Each case checks only its own box, sets the title and compares now with that tab's
		// upTime; an unknown id maps to page 0 with no new data.
		switch (checkedId) {
		case R.id.checkbox_nine:
			titleText.setText(config.tabTitle9);
			nineCheckBox.setChecked(true);
			nineteenCheckBox.setChecked(false);
			twentyNineCheckBox.setChecked(false);
			chaoZhiCheckBox.setChecked(false);
			page = 0;
			hasNewData = now > config.upTime9;
			break;
		case R.id.checkbox_nineteen:
			titleText.setText(config.tabTitle19);
			nineCheckBox.setChecked(false);
			nineteenCheckBox.setChecked(true);
			twentyNineCheckBox.setChecked(false);
			chaoZhiCheckBox.setChecked(false);
			hasNewData = now > config.upTime19;
			break;
		case R.id.checkbox_twentynine:
			titleText.setText(config.tabTitle29);
			nineCheckBox.setChecked(false);
			nineteenCheckBox.setChecked(false);
			twentyNineCheckBox.setChecked(true);
			chaoZhiCheckBox.setChecked(false);
			page = 2;
			hasNewData = now > config.upTime29;
			break;
		case R.id.checkbox_chaozhi:
			titleText.setText(config.tabTitleChao);
			nineCheckBox.setChecked(false);
			nineteenCheckBox.setChecked(false);
			twentyNineCheckBox.setChecked(false);
			chaoZhiCheckBox.setChecked(true);
			page = 3;
			hasNewData = now > config.upTimeQj;
			break;
		default:
			page = 0;
			hasNewData = false;
			break;
		}

		// Every id other than the first three, unknown ones included, is tracked as
		// event_id_jingpin.
		if (checkedId == R.id.checkbox_nine) {
			EventTracker.trackEvent(getBaseContext(), "event_id_nine");
		} else if (checkedId == R.id.checkbox_nineteen) {
			EventTracker.trackEvent(getBaseContext(), "event_id_nineteen");
		} else if (checkedId == R.id.checkbox_twentynine) {
			EventTracker.trackEvent(getBaseContext(), "event_id_twentynine");
		} else {
			EventTracker.trackEvent(getBaseContext(), "event_id_jingpin");
		}

		// Example: tapping the nineteen tab while page 1 is shown and now exceeds upTime19 shows a
		// toast and refreshes the current list; if page 0 is shown the pager just moves to page 1.
		if (switchPage) {
			if (viewPager.getCurrentItem() == page) {
				if (hasNewData) {
					Toast.makeText(getApplicationContext(),
							"\u83b7\u53d6\u65b0\u6570\u636e\u4e2d...",
							Toast.LENGTH_SHORT).show();
					final MainListFragment listFragment = (MainListFragment) pagerAdapter
							.getCurrentFragment();
					if (null != listFragment) {
						listFragment.refresh();
					}
				}
			} else {
				viewPager.setCurrentItem(page);
			}
		}
	}

	public static int getWifiMode() {
		return wifiMode;
	}

	public static int getSwitchState() {
		return switchState;
	}

	/**
	 * Returns null after onDestroy.
	 */
	public final Handler getHandler() {
		return handler;
	}
}
