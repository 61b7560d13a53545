/*
 * Tests sharing a selected goods item. tapFirstRow waits for ActMain's first tab to fill from
 * ApiServer and taps either a row or its share control. The started Intent is relaunched as
 * ActShare, and tap clicks one grid cell. Checks read the static lists kept by QQShare, Tencent,
 * QQToken and UMSocialService, plus the MobclickAgent calls, the toasts and dialog 51. All of
 * these records are static, so reset clears them before each test. controllers is also static so
 * that ShareAppTest can reuse launch, start, tapFirstRow, tap and destroyAll.
 */
package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;
import com.brilelin.tao.manage.QApplication;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.vendor.QqShareHelper;
import com.brilelin.tao.vendor.ShareSettings;
import com.brilelin.tao.vendor.ShareSettingsStore;
import com.brilelin.tao.wxapi.WXEntryActivity;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.db.OauthHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Sharing a goods item from a list row or the detail page to the five platforms. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** The first goods row of the first tab (stubs/server/data/categories.json, category 99). */
	static final String TITLE = "保温杯", PRICE = "9.9", NOTE = "小编推荐：冬天必备";
	/**
	 * Image of the first goods row; every platform's share is expected to carry it unchanged.
	 */
	static final String IMAGE = "http://img.example/img/g1001l.png";
	/**
	 * The aid in every share link, and the key under which QQToken sessions are looked up.
	 */
	static final String QQ_APP = "YOUR_QQ_APP_ID";

	private QApplication app;
	/**
	 * Static so that ShareAppTest's calls to launch and destroyAll use the same list; destroyAll
	 * empties it after each test.
	 */
	static final List<ActivityController<?>> controllers = new ArrayList<>();

	/**
	 * st is the platform code in PLATFORMS order: 0 Qzone, 1 QQ, 2 Weibo, 3 WeChat circle, 4
	 * WeChat friends. p is goods id 1001, so link(2) ends in
	 * "st=2&aid=YOUR_QQ_APP_ID&dv=a&p=1001".
	 */
	static String link(int st) {
		return "http://api.example/index.php?/appApi/share?st=" + st + "&aid=YOUR_QQ_APP_ID&dv=a&p=1001";
	}

	@Before
	public void setUp() {
		app = (QApplication) RuntimeEnvironment.getApplication();
		reset();
	}

	/** Starts the server and forgets what the stand-ins kept. */
	static void reset() {
		ApiServer.start();
		UMSocialService.shared.clear();
		QQShare.shared.clear();
		Tencent.stories.clear();
		QQToken.sessions.clear();
		OauthHelper.authenticated.clear();
		MobclickAgent.calls.clear();
		// The flag is static, so without this reset the cancel set by cancelInQqClosesTheSheet
		// would carry into later tests.
		QQShare.userCancels = false;
	}

	@After
	public void tearDown() {
		destroyAll();
	}

	static void destroyAll() {
		// Destroys in reverse start order, so a sheet opened over ActMain goes first. Screens a
		// test has already destroyed are skipped.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			if (!controllers.get(i).get().isDestroyed()) {
				controllers.get(i).pause().stop().destroy();
			}
		}
		controllers.clear();
		// SdkManager's state is static. Destroying it only when initialized lets tests that never
		// initialized it pass teardown.
		if (SdkManager.initialized) {
			SdkManager.destroy();
		}
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		return c;
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return start(type, intent).get();
	}

	/** Waits for the first tab's goods list and taps the first goods row, or its share control. */
	static Intent tapFirstRow(ActMain main, boolean shareControl) {
		// Casts the pager's current fragment to MainListFragment, which holds for the first tab
		// right after launch.
		ViewGroup list = ((MainListFragment) main.pagerAdapter.getCurrentFragment()).goodsListView;
		// Rows arrive from the server asynchronously. The wait is for a share control that already
		// has a click listener, not just for any row, and lasts up to 30 s.
		assertTrue(Host.await(() -> firstShareControl(list) != null, 30000));
		View row = firstShareControl(list);
		if (!shareControl) {
			// Climbs from the share control to the row root, layout_root_content, so the click
			// runs the row's listener and opens the detail page instead of the sheet.
			while (row.getId() != R.id.layout_root_content) {
				row = (View) row.getParent();
			}
		}
		row.performClick();
		// Lets work posted by the click run for 100 ms. getNextStartedActivity then consumes that
		// Intent, or returns null if nothing was started.
		Host.run(100);
		return shadowOf(main).getNextStartedActivity();
	}

	private static View firstShareControl(ViewGroup list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Either view can carry a row's share listener. imageview_share is checked before
			// text_share, and the first control with a listener wins.
			for (int id : new int[] { R.id.imageview_share, R.id.text_share }) {
				View v = list.getChildAt(i).findViewById(id);
				if (v != null && v.hasOnClickListeners()) {
					return v;
				}
			}
		}
		return null;
	}

	private Intent sheetFromList() {
		Intent share = tapFirstRow(launch(ActMain.class, null), true);
		assertEquals(ActShare.class.getName(), share.getComponent().getClassName());
		return share;
	}

	/**
	 * The versionName chooses the QQ flow: the tests use "5.0" for the path with a wait dialog and
	 * "4.0.3" for the path that closes at once.
	 */
	private void installQq(String versionName) {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.versionName = versionName;
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		shadowOf(app.getPackageManager()).installPackage(qq);
	}

	static void tap(ActShare share, int position) {
		GridView grid = (GridView) share.findViewById(R.id.gridview_platform);
		// Runs the grid's item listener with the cell view, its position and id 0, as a user tap
		// would.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	private static String label(ActShare share, int position) {
		GridView grid = (GridView) share.findViewById(R.id.gridview_platform);
		return ((TextView) grid.getChildAt(position).findViewById(R.id.text_platform)).getText().toString();
	}

	/** The platforms by name, in the order of their st codes in the share link. */
	static final int[] PLATFORMS = { R.string.str_share_qzone, R.string.str_share_qq_friend, R.string.str_share_sinaweibo,
			R.string.str_share_weixin_circle, R.string.str_share_weixin_friend };

	/** A list row's share control and the detail page's share button open the five-platform sheet. */
	@Test
	public void listRowAndDetailPageOpenTheSheet() {
		ActMain main = launch(ActMain.class, null);
		Intent fromRow = tapFirstRow(main, true);
		assertEquals(ActShare.class.getName(), fromRow.getComponent().getClassName());
		assertEquals(TITLE, app.getSelectedGoods().title);
		assertTrue(MobclickAgent.calls.contains("onEvent:event_id_share_main"));
		ActShare share = launch(ActShare.class, fromRow);
		assertEquals(5, ((GridView) share.findViewById(R.id.gridview_platform)).getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(share.getString(PLATFORMS[i]), label(share, i));
		}
		share.findViewById(R.id.btn_share_cancel).performClick();
		assertTrue(share.isFinishing());

		// Reuses the same ActMain. Tapping the row itself, not its share control, opens the detail
		// page.
		Intent detail = tapFirstRow(main, false);
		assertEquals(ActGoodsDetail.class.getName(), detail.getComponent().getClassName());
		ActGoodsDetail page = launch(ActGoodsDetail.class, detail);
		page.findViewById(R.id.imageview_share).performClick();
		Intent fromDetail = shadowOf(page).getNextStartedActivity();
		assertEquals(ActShare.class.getName(), fromDetail.getComponent().getClassName());
		assertTrue(MobclickAgent.calls.contains("onEvent:event_id_share_detail"));
		// This sheet stays open, showing it found the selected item; a sheet with none closes
		// during setup.
		assertFalse(launch(ActShare.class, fromDetail).isFinishing());
	}

	/**
	 * Each cell shares to the platform its label names, with the templates filled from
	 * the goods item, that platform's link and the item's image; the sheet closes on the report.
	 */
	@Test
	public void eachCellSharesToThePlatformItsLabelNames() {
		Intent intent = sheetFromList();
		installQq("5.0");
		// A ready QQ session lets the Qzone cell post directly, without the login flow tested
		// separately below.
		QQToken.session(QQ_APP).setAccessToken("token", "3600");
		QQToken.session(QQ_APP).setOpenId("openid");
		ShareSettings ss = ShareSettingsStore.settings;
		// Placeholders are filled from the item. For example, "qz <price> <title>" becomes "qz 9.9
		// 保温杯".
		ss.qqTitle = "qt <title>";
		ss.qqContent = "qc <editor> <price>";
		ss.qqComment = "qz <price> <title>";
		ss.weiboContent = "wb <title> <price> <editor>";
		ss.wxTitle = "wt <title> <price>";
		ss.wxContent = "wc <editor>";
		String[] events = { "qzone", "qq", "weibo_sina", "wx_circle", "wx_friend" };
		for (int position = 0; position < 5; position++) {
			// Cleared on every pass so the toast and event checks see only this cell's share.
			ShadowToast.reset();
			MobclickAgent.calls.clear();
			ActShare share = launch(ActShare.class, intent);
			int p = 0;
			// Maps the cell position to platform index p by its label, so the test does not depend
			// on grid order. p then picks the event name, the expected recorder and the st code.
			while (!share.getString(PLATFORMS[p]).equals(label(share, position))) {
				p++;
			}
			tap(share, position);
			// Only Qzone and QQ (p < 2) show ProgressDialog 51 while the share runs; the other
			// three show no dialog.
			assertEquals(p < 2, shadowOf(share).getDialogById(51) instanceof ProgressDialog);
			assertTrue(Host.await(share::isFinishing, 20000));
			assertTrue(MobclickAgent.calls.contains("onEvent:event_id_share_" + events[p]));
			if (p == 0) {
				Bundle story = Tencent.stories.get(0);
				assertEquals("qt " + TITLE, story.getString("title"));
				assertEquals("qz " + PRICE + " " + TITLE, story.getString("description"));
				assertEquals("qc " + NOTE + " " + PRICE, story.getString("summary"));
				assertEquals(link(0), story.getString("shareurl"));
				assertEquals(IMAGE, story.getString("pics"));
			} else if (p == 1) {
				Bundle qq = QQShare.shared.get(0);
				assertEquals("qt " + TITLE, qq.getString("title"));
				assertEquals("qc " + NOTE + " " + PRICE, qq.getString("summary"));
				assertEquals(link(1), qq.getString("targetUrl"));
				assertEquals(IMAGE, qq.getString("imageUrl"));
			} else {
				// Umeng shares pile up across passes, so the last entry belongs to this cell.
				UMSocialService.SharedContent sc = UMSocialService.shared.get(UMSocialService.shared.size() - 1);
				assertEquals(IMAGE, sc.imageUrl);
				assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
				// Only Weibo shows the "分享中..." toast.
				assertEquals(p == 2, ShadowToast.showedToast("分享中..."));
				if (p == 2) {
					assertEquals(SHARE_MEDIA.SINA, sc.platform);
					// The Weibo text joins the filled template and the link with a comma: "wb 保温杯
					// 9.9 小编推荐：冬天必备," followed by link(2).
					assertEquals("wb " + TITLE + " " + PRICE + " " + NOTE + "," + link(2), sc.text);
				} else {
					assertEquals(p == 3 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, sc.platform);
					assertEquals("wt " + TITLE + " " + PRICE, sc.title);
					assertEquals("wc " + NOTE, sc.text);
					assertEquals(link(p), sc.contentUrl);
				}
			}
			// By the time the sheet finishes, dialog 51 has been removed, not just dismissed.
			assertNull(shadowOf(share).getDialogById(51));
		}
		// One story and one QQ share in all, since each cell shares exactly once.
		assertEquals(1, Tencent.stories.size());
		assertEquals(1, QQShare.shared.size());
		assertEquals(3, UMSocialService.shared.size());
	}

	/**
	 * Qzone without a session: the sheet stays open, loginWithOEM runs, LoginCallbackListener
	 * saves the token in com_tencent_qq and the story is posted. A later start restores the saved
	 * token into the shared session and posts without a new login.
	 */
	@Test
	public void qzoneWithoutSessionLogsInSavesTheTokenAndReplays() {
		Intent intent = sheetFromList();
		ActShare share = launch(ActShare.class, intent);
		tap(share, 0);
		// Without a session the tap neither closes the sheet nor posts; the login comes first.
		assertFalse(share.isFinishing());
		assertTrue(Tencent.stories.isEmpty());
		assertTrue(Host.await(share::isFinishing, 20000));
		SharedPreferences prefs = app.getSharedPreferences("com_tencent_qq", 0);
		assertEquals(Tencent.LOGIN_ACCESS_TOKEN, prefs.getString("token", null));
		assertEquals(Tencent.LOGIN_EXPIRES_IN, prefs.getString("expiresTime", null));
		assertEquals(Tencent.LOGIN_OPENID, prefs.getString("openid", null));
		assertEquals(link(0), Tencent.stories.get(0).getString("shareurl"));

		// Overwrites the saved token, then clears the helper and the sessions. The next share can
		// therefore only find a token by reading com_tencent_qq, and getting "saved-token" back
		// proves it did.
		prefs.edit().putString("token", "saved-token").commit();
		QqShareHelper.reset();
		QQToken.sessions.clear();
		tap(share = launch(ActShare.class, intent), 0);
		assertTrue(Host.await(share::isFinishing, 20000));
		assertEquals(2, Tencent.stories.size());
		assertEquals("saved-token", QQToken.session(QQ_APP).getAccessToken());
	}

	/**
	 * Templates fall back to the plain fields when the item lacks a note, and take the fields'
	 * text as it is; QQ older than 4.1 gets no wait dialog and the sheet closes at once.
	 */
	@Test
	public void qqShareFallsBackToPlainFieldsAndClosesAtOnceOnOldQq() {
		Intent intent = sheetFromList();
		installQq("4.0.3");
		// With an empty note, the QQ title becomes the plain title and the summary is "", not the
		// filled template.
		app.getSelectedGoods().editorNote = "";
		ActShare share = launch(ActShare.class, intent);
		tap(share, 1);
		// Checked straight after the tap: the sheet has already finished, before the share is
		// recorded.
		assertTrue(share.isFinishing());
		assertNull(shadowOf(share).getDialogById(51));
		assertTrue(Host.await(() -> QQShare.shared.size() == 1, 20000));
		assertEquals(TITLE, QQShare.shared.get(0).getString("title"));
		assertEquals("", QQShare.shared.get(0).getString("summary"));

		// A price with a dollar sign goes into the template as it is.
		app.getSelectedGoods().editorNote = NOTE;
		// "$1" in a Java regex replacement string would be read as a group reference. The summary
		// must keep it literally, giving "小编推荐：冬天必备 US$1.5".
		app.getSelectedGoods().price = "US$1.5";
		ShareSettingsStore.settings.qqContent = "<editor> <price>";
		tap(launch(ActShare.class, intent), 1);
		assertTrue(Host.await(() -> QQShare.shared.size() == 2, 20000));
		assertEquals(NOTE + " US$1.5", QQShare.shared.get(1).getString("summary"));
	}

	/** A failed report closes the sheet with "分享失败!"; a sheet with no goods item closes at once. */
	@Test
	public void failedReportAndMissingItemCloseTheSheet() {
		ActShare share = launch(ActShare.class, sheetFromList());
		// Calls directShare on the sheet's own service and listener without tapping a cell. The
		// report comes back as a failure and nothing is recorded as shared.
		share.socialService.directShare(share, SHARE_MEDIA.WEIXIN, share.postListener);
		Host.run(100);
		assertTrue(share.isFinishing());
		assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(UMSocialService.shared.isEmpty());

		// With no selected goods, a fresh sheet finishes during setup.
		app.setSelectedGoods(null);
		assertTrue(launch(ActShare.class, new Intent(app, ActShare.class)).isFinishing());
	}

	/** Cancelling in QQ removes the wait dialog and closes the sheet without a toast or a share. */
	@Test
	public void cancelInQqClosesTheSheet() {
		Intent intent = sheetFromList();
		installQq("5.0");
		ShadowToast.reset();
		// Makes the QQ share report a cancel instead of a completion.
		QQShare.userCancels = true;
		ActShare share = launch(ActShare.class, intent);
		tap(share, 1);
		assertTrue(shadowOf(share).getDialogById(51) instanceof ProgressDialog);
		assertTrue(Host.await(share::isFinishing, 20000));
		assertNull(shadowOf(share).getDialogById(51));
		assertTrue(QQShare.shared.isEmpty());
		// A cancel shows no toast, unlike the success and failure reports.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** WeChat's callback activity opens and hands back at once. */
	@Test
	public void wxCallbackActivityOpensAndFinishes() {
		Intent callback = new Intent().setClassName(app, "com.brilelin.tao.wxapi.WXEntryActivity");
		// Resolving by this exact class name shows the manifest declares the activity under it.
		assertTrue(app.getPackageManager().resolveActivity(callback, 0) != null);
		assertTrue(launch(WXEntryActivity.class, callback).isFinishing());
	}
}
