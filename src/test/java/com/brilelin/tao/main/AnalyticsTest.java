package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.brilelin.tao.Host;
import com.brilelin.tao.settings.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * While settings.useUmeng is set, ActMain's start reports updateOnlineConfig, ActCommon reports
 * the session (onResume / onPause) and a tab tap reports its event through EventTracker; with it
 * cleared nothing reaches MobclickAgent.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private ActivityController<ActMain> main;

	@Before
	public void setUp() {
		ApiServer.start();
		MobclickAgent.calls.clear();
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.stop().destroy();
		}
	}

	/** Launches ActMain with the stored Umeng switch, taps the 19 tab and pauses; returns the calls. */
	private List<String> tapNineteenTab(boolean useUmeng) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AppSettings.keyUseUmeng, useUmeng).commit();
		main = Robolectric.buildActivity(ActMain.class).setup();
		Host.run(500);
		View tab = main.get().findViewById(com.brilelin.tao.R.id.checkbox_nineteen);
		long t = SystemClock.uptimeMillis();
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		main.pause();
		return new ArrayList<String>(MobclickAgent.calls);
	}

	@Test
	public void tabTapAndSessionReportedWhileUmengOn() {
		String name = ActMain.class.getName();
		assertEquals(Arrays.asList("updateOnlineConfig", "onResume:" + name, "onEvent:event_id_nineteen", "onPause:" + name),
				tapNineteenTab(true));
	}

	@Test
	public void nothingReportedWhileUmengOff() {
		assertEquals(new ArrayList<String>(), tapNineteenTab(false));
	}
}
