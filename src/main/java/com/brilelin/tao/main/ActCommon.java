/*
 * Base activity for the screens above: each instance registers itself with ActivityStack on
 * construction and is removed in onDestroy, the first creation fills the shared screen values in
 * SdkManager, and launches and back presses get slide animations. SdkManager.enabled works as a
 * resumed-after-pause flag: onPause sets it, onCreate and onResume clear it, and onResume reads it
 * to decide whether to run checkNewVersion. ApiCallback is implemented with empty handlers for
 * subclasses to override.
 */
package com.brilelin.tao.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brilelin.tao.R;
import com.brilelin.tao.api.ApiCallback;
import com.brilelin.tao.f.Result;
import com.brilelin.tao.f.ResultBase;
import com.brilelin.tao.manage.ActivityStack;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.model.AppConfig;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.service.QService;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.settings.SettingsStore;
import com.umeng.analytics.MobclickAgent;

public class ActCommon extends FragmentActivity implements ApiCallback {
	
    protected Dialog dialog = null;
	/**
	 * Static and created only by the first ActCommon constructed, so it stays bound to that
	 * instance; sendMessage posts to it from anywhere and does nothing while it is null.
	 */
	protected static Handler messageHandler = null;

	public ActCommon() {
		super();
		ActivityStack.getInstance().pushActivity(this);
		if (ActCommon.messageHandler == null) {
			messageHandler = new ActCommonHandler(this);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkManager.enabled = false;
		// The screen values are read once; after the first activity stores a positive value, later
		// activities reuse it.
		if ( SdkManager.mode <= 0 ) {
			int[] arrayOfInt = DeviceUtils.getScreenSize(this);
			SdkManager.mode = arrayOfInt[0];
			SdkManager.channel = arrayOfInt[1];
		}
		SdkManager.initFromAsync(this.getApplicationContext());
	}

	protected void onResume() {
		super.onResume();
		// Trace: when B finishes, B.onPause sets the flag and A.onResume may then check; opening a
		// new activity runs its onCreate first, which clears the flag, so no check runs.
		if ( SdkManager.enabled ) {
			if (SettingsStore.settings != null) {
				// chkUpdateTime is the earliest time of the next check; checkNewVersion moves it
				// forward.
				if (System.currentTimeMillis() > SettingsStore.settings.chkUpdateTime) {
					this.checkNewVersion(true, false);
				}
			}
		}
		SdkManager.enabled = false;
		if (SettingsStore.settings.useUmeng) {
			MobclickAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		SdkManager.enabled = true;
		if (SettingsStore.settings.useUmeng) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	private void overrideEnterAnim() {
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected final void overrideExitAnim() {
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Every launch through this override, including those made by subclasses, plays the slide-in
	 * animation; startActivityRaw skips it.
	 */
	public void startActivity(final Intent intent) {
		super.startActivity(intent);
		this.overrideEnterAnim();
	}

	public final void startActivityRaw(final Intent intent) {
		super.startActivity(intent);
	}

	public void startActivityForResult(final Intent intent, final int paramInt) {
		super.startActivityForResult(intent, paramInt);
		this.overrideEnterAnim();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overrideExitAnim();
		this.finish();
	}

	public void onBackAction(final View v) {
		this.onBackPressed();
	}

	protected final void dismissDialog() {
		if ( null != this.dialog ) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}
		this.dialog = null;
	}

	/**
	 * Any open dialog is dismissed first; the new one ignores outside touches and has no content
	 * until a caller sets it.
	 */
	protected final void showNewDialog(final boolean dim) {
		this.dismissDialog();
		final int style = dim ? R.style.dialog_bg_dim_enabled : R.style.dialog_bg_dim_disabled;
		this.dialog = new Dialog(this, style);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.show();
	}

	protected final void showLoadingDialog() {
		this.showNewDialog(false);
		// Content is set after show(), on the dialog showNewDialog just created.
		this.dialog.setContentView(R.layout.dlg_loading_layout);
	}

	public static void sendMessage(final int what) {
		if ( messageHandler == null ) {
			return;
		}
		messageHandler.sendEmptyMessage(what);
	}

	/**
	 * Throttled by chkUpdateTime: once now passes it, it becomes now + 600000 ms (ten minutes) and
	 * is saved, so an onResume inside that window skips the check. The service starts whenever
	 * settings exist, with userCheck forwarded and KEY_FIRST_RUN added on a first run.
	 */
	protected void checkNewVersion(final boolean checkCache, final boolean userCheck) {
		final AppSettings cfg = SettingsStore.settings;
		if ( null == cfg) {
			return;
		}
		long chkNum = System.currentTimeMillis();
		if (chkNum > cfg.chkUpdateTime) {
			cfg.chkUpdateTime = chkNum + 600000L;
			SettingsStore.saveSettings(this);
		}
		final Intent intent = new Intent();
		intent.putExtra("KEY_CHECK_NEWVER", true);
		intent.putExtra("KEY_USER_CHECK_NEWVER", userCheck);
		if (cfg.isFirst) {
			intent.putExtra("KEY_FIRST_RUN", true);
		}
		intent.setClass(this, QService.class);
		this.startService(intent);
	}
	
	/**
	 * Empty defaults; onBulletinWithVersion and onUpdateInfo are final, so subclasses cannot
	 * handle those two events.
	 */
	@Override
	public void onGoodsReportResponse(ResultBase result) {}

	@Override
	public void onBaseResponse(ResultBase result) {}

	@Override
	public void onBulletin(Result<PhotoSet> result) {}

	@Override
	public final void onBulletinWithVersion(Result<PhotoSet> result, int version) {}

	@Override
	public final void onUpdateInfo(Result<AppConfig> result) {}

	@Override
	public void onFinish() {}
}
