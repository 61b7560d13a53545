/*
 * Exercises the ad list screen (ActAdList) under Robolectric, reusing GoodsListTest's static
 * helpers for the server, activity launch and cleanup, row scanning and Wi-Fi broadcasts. Each
 * test begins with GoodsListTest.reset(), so the ApiServer's recorded requests and ActMain's
 * static switch and Wi-Fi fields start cleared, and ends by closing every activity those helpers
 * launched. The list is reached either by tapping the main screen's first banner or by building
 * the intent directly, and the tests then check rows, the display switch, refresh, the rule link,
 * the error panel and the network state field.
 */
package com.brilelin.tao.main;

import static com.brilelin.tao.main.GoodsListTest.rows;
import static com.brilelin.tao.main.GoodsListTest.rowsWith;
import static com.brilelin.tao.main.GoodsListTest.server;
import static com.brilelin.tao.main.GoodsListTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;
import com.brilelin.tao.settings.AppSettings;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad list, its banner and Wi-Fi changes, against the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class AdListTest {
	@Before
	public void setUp() {
		// Shares GoodsListTest's reset, so the statically imported server field points at the
		// started ApiServer with no leftover requests.
		GoodsListTest.reset();
	}

	@After
	public void tearDown() {
		// Closes every controller registered in GoodsListTest.live; skipping it would leave
		// activities running into the next test.
		GoodsListTest.closeAll();
	}

	private static List<String> ids() {
		// Reads the id of each recorded activityList request in arrival order, so a test can count
		// loads: one after opening, two after a refresh.
		return server.received("activityList").stream().map(o -> o.opt("id").toString()).collect(Collectors.toList());
	}

	/** Opens the ad list with the extras MainListFragment.openAd gives it. */
	private static ActAdList openId(int id, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAdList.class)
				.putExtra("KEY_ID", id).putExtra("KEY_TITLE", title);
		return GoodsListTest.launch(ActAdList.class, intent);
	}

	@Test
	public void bannerOpensAdListWithRowsSwitchAndRefresh() {
		ActMain a = GoodsListTest.loaded();
		MainListFragment nine = GoodsListTest.tab(a, 0);
		// clickBanner looks for the image at position 0 by its left edge, so at least two pages
		// must be laid out first.
		assertTrue(Host.await(() -> nine.bannerPager.getChildCount() >= 2, 3000));
		Intent intent = GoodsListTest.clickBanner(a, nine.bannerPager, 0);
		ActAdList l = GoodsListTest.launch(ActAdList.class, intent);
		assertEquals("年货节", ((TextView) l.findViewById(R.id.text_title)).getText().toString());
		assertTrue(Host.await(() -> shows(l.pinnedListView, "坚果礼盒"), 10000));
		assertTrue(rows(l.pinnedListView).containsAll(List.of("12月16日", "年货节 限时", "春联福字套装")));
		assertEquals(1, l.imagePagerAdapter.getCount());
		// Exactly one activityList request so far, for id 7, the id the first banner carries.
		assertEquals(List.of("7"), ids());

		// Mobile data's mode is 1 (list); the first tap turns the rows to big pictures.
		assertTrue(l.switchBox.isChecked());
		// With the switch checked, rows use the list layout that holds text_share.
		assertTrue(rowsWith(l.pinnedListView, R.id.text_share) > 0);
		l.switchBox.performClick();
		Host.run(500);
		assertFalse(l.switchBox.isChecked());
		assertTrue(rowsWith(l.pinnedListView, R.id.imageview_share) > 0);
		assertEquals(0, rowsWith(l.pinnedListView, R.id.text_share));
		// Reading with default 1 and getting 1 shows the tap stored no mobile mode of 0, unlike
		// the main screen's switch.
		assertEquals(1, GoodsListTest.prefs().getInt(AppSettings.keyShowModeGprs, 1));

		l.listView.setRefreshing();
		// Waits for a second activityList request and for the refresh header to hide, so the
		// refresh has finished and not merely started.
		assertTrue(Host.await(() -> ids().size() == 2 && l.listView.getLoadingLayoutProxy().getVisibility() == View.GONE, 10000));
		assertTrue(shows(l.pinnedListView, "坚果礼盒"));
	}

	@Test
	public void adListBannerOpensWebPage() {
		ActAdList l = openId(7, "年货节");
		assertTrue(Host.await(() -> l.adViewPager.getChildCount() == 1, 10000));
		Intent web = GoodsListTest.clickBanner(l, l.adViewPager, 0);
		assertEquals(ActCommonWeb.class.getName(), web.getComponent().getClassName());
		// The rule page URL carries the ad id 7 that the screen was opened with.
		assertEquals("http://api.example/index.php?/web/act&id=7&rule=1", web.getStringExtra("KEY_WEBURL"));
		assertEquals("年货节规则", web.getStringExtra("KEY_TITLE"));
	}

	@Test
	public void unknownIdShowsNetErrorAndReloadPanel() {
		ActAdList l = openId(999, "x");
		// For id 999 the screen ends with the reload panel shown, the loading layout hidden and an
		// empty adapter.
		assertTrue(Host.await(() -> l.reloadLayout.getVisibility() == View.VISIBLE, 10000));
		assertTrue(GoodsListTest.netErrorShown());
		assertEquals(View.GONE, l.loadingLayout.getVisibility());
		assertEquals(0, l.listAdapter.getCount());
	}

	@Test
	public void adListFollowsWifiState() {
		ActAdList l = openId(8, "家居专场");
		assertTrue(Host.await(() -> shows(l.pinnedListView, "床上四件套"), 10000));
		// networkState is 1 on mobile data and 0 after the Wi-Fi enabled broadcast; wifi() runs
		// the looper 500 ms, so the receiver has acted before each assert.
		assertEquals(1, l.networkState);
		GoodsListTest.wifi(WifiManager.WIFI_STATE_ENABLED);
		assertEquals(0, l.networkState);
		GoodsListTest.wifi(WifiManager.WIFI_STATE_DISABLED);
		assertEquals(1, l.networkState);
	}
}
