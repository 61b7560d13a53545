/*
 * Drives the goods detail screen ActGoodsDetail: one test reaches it from a main-list row tap, the
 * others open it through the shared Screens base and then call its WebView client, download
 * listener, menu and back key through Robolectric shadows. The first test follows the chain from
 * the row click to the server's click request, the goods stored on the application, the page load,
 * the go-to-Taobao dialog and the scripts injected when the page finishes. Settings a test writes,
 * such as the dialog flag or the closed notice, are checked through SettingsStore or by opening a
 * fresh detail screen.
 */
package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opening goods detail from a list row, and what the detail page does. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends Screens {
	/**
	 * Depth-first search for the first shown view with the given id; unlike findViewById it skips
	 * hidden matches, so a GONE copy of a row id is never returned. Returns null when nothing
	 * matches, which the await below polls on until a row is laid out.
	 */
	static View find(View v, int id) {
		if (v.getId() == id && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void rowOpensDetailLoadsPageAndRunsScripts() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		View root = open(ActMain.class, launch).getWindow().getDecorView();
		// Waits up to 15 s for the first list row to appear, because the list is filled from a
		// server answer.
		assertTrue(Host.await(() -> find(root, R.id.layout_root_content) != null, 15000));
		find(root, R.id.layout_root_content).performClick();
		Host.run(100);

		// getNextStartedActivity consumes the recorded intent, so it is read once and reused below
		// to build the detail activity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActGoodsDetail.class.getName(), started.getComponent().getClassName());
		GoodsItem item = app.getSelectedGoods();
		assertEquals(TAOBAO_PAGE, item.url);
		// The click report reaches the server asynchronously; its gid 1001 identifies the row that
		// was tapped.
		assertTrue(Host.await(() -> !server.received("click").isEmpty(), 5000));
		assertEquals("1001", server.received("click").get(0).getString("gid"));

		ActGoodsDetail detail = open(ActGoodsDetail.class, started);
		WebView web = detail.webView;
		assertEquals(TAOBAO_PAGE, shadowOf(web).getLastLoadedUrl());
		// The detail screen opens with the go-to-Taobao dialog showing; its action button closes
		// it and stores showGoTaobaoDlg as false.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		dlg.findViewById(R.id.dlg_btn_action).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(SettingsStore.loadSettings(app).showGoTaobaoDlg);

		// The first page finish leaves the goods' pageJs, prefixed by "javascript: ", as the last
		// URL loaded into the WebView.
		client(web).onPageFinished(web, TAOBAO_PAGE);
		assertEquals("javascript: " + item.pageJs, shadowOf(web).getLastLoadedUrl());
		// the list's script (KEY_COMMON_JS) ran before the page's own
		detail.pageJs = null;
		// With the page script cleared, the last URL loaded is the list's script
		// window.taoList='99', since nothing follows it.
		client(web).onPageFinished(web, TAOBAO_PAGE);
		assertEquals("javascript: window.taoList='99';", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void taobaoLinkGoesToClientFrom83ElseFallbackPage() {
		WebView web = taobaoHandOff(() -> detail().webView);
		// After taobaoHandOff, a detail-page URL on h5.m.taobao.com starts no activity.
		client(web).onPageStarted(web, "http://h5.m.taobao.com/awp/core/detail.htm?id=3", null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wangwangLinkOpensClientElseItsDownloadPage() {
		WebView web = detail().webView;
		// Without the IM package the wangtalk link is still consumed and the WebView loads the
		// download page instead; once com.alibaba.mobileim is installed, the same link starts an
		// activity with the wangtalk URI as its data.
		assertTrue(client(web).shouldOverrideUrlLoading(web, "wangtalk://chat?uid=shop"));
		assertEquals("http://wangxin.taobao.com/download/android.php", shadowOf(web).getLastLoadedUrl());
		install("com.alibaba.mobileim", 0);
		assertTrue(client(web).shouldOverrideUrlLoading(web, "wangtalk://chat?uid=shop"));
		assertEquals("wangtalk://chat?uid=shop", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void downloadLinkIsHandedToViewer() {
		WebView web = detail().webView;
		// Whatever the MIME type and length, the download URL is passed on as an ACTION_VIEW
		// intent whose data is that URL.
		shadowOf(web).getDownloadListener().onDownloadStart("http://shop.example/a.apk", "ua", "", "application/octet-stream", 9);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/a.apk", view.getDataString());
	}

	@Test
	public void loadErrorShowsErrorLayoutRefreshReloadsHelpLoads() {
		ActGoodsDetail d = detail();
		WebView web = d.webView;
		// A load error, once the 100 ms run has let it be handled, shows the error layout and
		// leaves no dialog showing.
		client(web).onReceivedError(web, -2, "host lookup", TAOBAO_PAGE);
		Host.run(100);
		assertEquals(View.VISIBLE, d.errorLayout.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Refresh hides the error layout and reloads exactly once; the help button then loads the
		// help URL into the same WebView.
		d.findViewById(R.id.imageview_refresh).performClick();
		assertEquals(View.GONE, d.errorLayout.getVisibility());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		d.findViewById(R.id.image_help).performClick();
		assertEquals("http://help.example/index.php?/web/help", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void moreMenuHidesOnOutsideTouchAndHomeRowCloses() {
		ActGoodsDetail d = detail();
		d.findViewById(R.id.button_more).performClick();
		assertEquals(View.VISIBLE, d.menuLayer.getVisibility());
		// A touch at (5000, 5000), outside the menu, hides the menu layer.
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
		assertEquals(View.GONE, d.menuLayer.getVisibility());

		d.findViewById(R.id.button_more).performClick();
		ListView menu = d.findViewById(R.id.list_menu);
		// The more menu holds one row, and clicking it finishes the screen.
		assertEquals(1, menu.getCount());
		menu.performItemClick(null, 0, 0);
		assertTrue(d.isFinishing());
	}

	@Test
	public void closedNoticeStaysClosed() {
		ActGoodsDetail d = detail();
		View notice = d.findViewById(R.id.layout_dlg_notice);
		assertEquals(View.VISIBLE, notice.getVisibility());
		d.findViewById(R.id.image_notice_close).performClick();
		assertEquals(View.GONE, notice.getVisibility());
		SettingsStore.loadSettings(app);
		// A newly opened detail screen also hides the notice, so the close was stored rather than
		// kept only in the view.
		assertEquals(View.GONE, detail().findViewById(R.id.layout_dlg_notice).getVisibility());
	}

	@Test
	public void backClosesNoticeThenGoesBackInPageThenLeaves() {
		ActGoodsDetail d = detail();
		WebView web = d.webView;
		// Two history entries let the WebView go back, so the second back press goes back in the
		// page instead of leaving.
		shadowOf(web).pushEntryToHistory(TAOBAO_PAGE);
		shadowOf(web).pushEntryToHistory("http://shop.example/item/1002.html");
		// Back presses act in order: first close the notice, then go back in the page, then
		// finish.
		d.onBackPressed();
		assertEquals(View.GONE, d.findViewById(R.id.layout_dlg_notice).getVisibility());
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		d.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(d.isFinishing());
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}
}
