/*
 * Drives sharing the app itself through Robolectric. Each test starts screens with ShareTest's
 * static helpers, reads the Intent the app started, relaunches it as ActShare, and checks the
 * shares recorded by the QQ and Umeng classes, the MobclickAgent events and the
 * "vendor_share_data" preferences. ShareTest.reset clears the server and those records before each
 * test, and ShareTest.destroyAll tears down every screen started through ShareTest.start. Screens
 * must therefore be started only through those helpers, or they outlive the test.
 */
package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.vendor.ShareSettings;
import com.brilelin.tao.vendor.ShareSettingsStore;
import com.tencent.connect.share.QQShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sharing the app from Settings, the automatic prompt and the back-press prompt on ActMain. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {
	/**
	 * The %d slot takes the platform's st code, and app=1 marks an app share. For example,
	 * String.format(APP_LINK, 4) gives "...share?st=4&aid=YOUR_QQ_APP_ID&dv=a&app=1", the link
	 * expected for WeChat friends.
	 */
	static final String APP_LINK = "http://api.example/index.php?/appApi/share?st=%d&aid=YOUR_QQ_APP_ID&dv=a&app=1";

	@Before
	public void setUp() {
		// Uses ShareTest's static reset so a share recorded by an earlier test cannot sit at index
		// 0 of the lists read below.
		ShareTest.reset();
	}

	@After
	public void tearDown() {
		// destroyAll walks ShareTest's static controllers list, which ShareTest.launch and
		// ShareTest.start fill, so this class's screens and SdkManager are torn down there.
		ShareTest.destroyAll();
	}

	private static SharedPreferences sharePrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("vendor_share_data", 0);
	}

	private static void assertAppSheet(Intent intent) {
		assertEquals(ActShare.class.getName(), intent.getComponent().getClassName());
		// getBooleanExtra defaults to false, so an Intent that lacks KEY_SHARE_APP fails here. A
		// plain goods-item sheet fails the same way.
		assertTrue(intent.getBooleanExtra("KEY_SHARE_APP", false));
	}

	/** From Settings: the sheet in app mode shares the app texts and the &app=1 link. */
	@Test
	public void settingsSharesTheAppWithAppTextsAndLink() {
		ActSetting setting = ShareTest.launch(ActSetting.class, null);
		setting.findViewById(R.id.layout_share_app).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertAppSheet(intent);
		assertTrue(MobclickAgent.calls.contains("onEvent:ed_share_app_by_user"));
		// The Settings click itself stores isAlreadyShared, before any platform is picked.
		assertTrue(sharePrefs().getBoolean("isAlreadyShared", false));

		ShareSettings ss = ShareSettingsStore.settings;
		ActShare share = ShareTest.launch(ActShare.class, intent);
		assertEquals(ss.appUiTitle, ((TextView) share.findViewById(R.id.text_share_title)).getText().toString());
		assertEquals(View.VISIBLE, share.findViewById(R.id.layout_share_qr).getVisibility());
		assertEquals(share.getString(R.string.str_share_app_refuse),
				((Button) share.findViewById(R.id.btn_share_cancel)).getText().toString());
		// The cell at position 4 shares to WEIXIN with st code 4. The report arrives later, so the
		// test waits up to 20 s for the sheet to finish before reading index 0.
		ShareTest.tap(share, 4);
		assertTrue(Host.await(share::isFinishing, 20000));
		UMSocialService.SharedContent wx = UMSocialService.shared.get(0);
		assertEquals(SHARE_MEDIA.WEIXIN, wx.platform);
		assertEquals(ss.appWxTitle, wx.title);
		assertEquals(ss.appWxContent, wx.text);
		assertEquals(String.format(APP_LINK, 4), wx.contentUrl);
		assertEquals(ss.appIcoImgUrl, wx.imageUrl);
		assertTrue(MobclickAgent.calls.contains("onEvent:ed_share_app_wx_friend"));

		// The first sheet has finished, so a fresh one is built from the same Intent. The QQ share
		// is awaited by list size rather than by the sheet finishing.
		share = ShareTest.launch(ActShare.class, intent);
		ShareTest.tap(share, 1);
		assertTrue(Host.await(() -> QQShare.shared.size() == 1, 20000));
		Bundle qq = QQShare.shared.get(0);
		assertEquals(ss.appQQTitle, qq.getString("title"));
		assertEquals(ss.appQQContent, qq.getString("summary"));
		assertEquals(String.format(APP_LINK, 1), qq.getString("targetUrl"));
		assertEquals(ss.appIcoImgUrl, qq.getString("imageUrl"));
	}

	/** Automatic: ActMain.onResume prompts once appClickTotal detail views are counted. */
	@Test
	public void mainPromptsOnceDetailViewsReachTheTotal() {
		ActivityController<ActMain> main = ShareTest.start(ActMain.class, null);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		ShareSettingsStore.settings.appClickTotal = 2;
		// Trace with appClickTotal 2. After view 1, shareAppClickCount is 1 and onResume starts
		// nothing. After view 2, the count is 2 and onResume starts the app sheet. The count is
		// read only after each detail screen is destroyed.
		for (int views = 1; views <= 2; views++) {
			Intent detail = ShareTest.tapFirstRow(main.get(), false);
			assertEquals(ActGoodsDetail.class.getName(), detail.getComponent().getClassName());
			ShareTest.start(ActGoodsDetail.class, detail).pause().stop().destroy();
			assertEquals(views, sharePrefs().getInt("shareAppClickCount", -1));
			main.pause().resume();
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			if (views < 2) {
				assertNull(next);
			} else {
				assertAppSheet(next);
			}
		}
		// Once the prompt has shown, isAlreadyShared is true, and the pause and resume below start
		// nothing even though the count still meets the total.
		assertTrue(sharePrefs().getBoolean("isAlreadyShared", false));
		main.pause().resume();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	/** Back press: once runTime reaches appShareTime, back opens the app sheet once; refusing it is tracked. */
	@Test
	public void backPressPromptsOnceWhenRunTimeReachesShareTime() {
		ActMain main = ShareTest.launch(ActMain.class, null);
		// Neither value is set by the test; it relies on the defaults already meeting the
		// condition.
		assertTrue(ShareSettingsStore.settings.appShareTime > 0);
		assertTrue(SdkManager.settings.runTime >= ShareSettingsStore.settings.appShareTime);
		main.onBackPressed();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertAppSheet(intent);
		assertFalse(main.isFinishing());
		// Showing the prompt stores shareAppTime as 0 but leaves isAlreadyShared false, unlike the
		// Settings path.
		assertEquals(0, sharePrefs().getInt("shareAppTime", -1));
		assertFalse(sharePrefs().getBoolean("isAlreadyShared", false));

		ActShare share = ShareTest.launch(ActShare.class, intent);
		// Refusing closes the sheet at once, with no wait, and logs ed_share_app_cancel.
		share.findViewById(R.id.btn_share_cancel).performClick();
		assertTrue(share.isFinishing());
		assertTrue(MobclickAgent.calls.contains("onEvent:ed_share_app_cancel"));

		// The second back press after the prompt starts no screen.
		main.onBackPressed();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
