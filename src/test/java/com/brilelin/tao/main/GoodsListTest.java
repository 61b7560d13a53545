/*
 * Tests the main screen's four goods tabs and also holds static helpers that AdListTest imports. A
 * static live list records every ActivityController started through startMain or launch, and
 * closeAll walks a copy so close can remove entries while iterating. reset restarts the ApiServer,
 * clears its recorded requests and zeroes ActMain's static switchState and wifiMode, so state does
 * not carry from one test to the next. Row helpers read only the children the ListView has laid
 * out; cache tests call firstStart to fill the list cache with the server up, then start again
 * with it stopped or with stored times changed.
 */
package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.settings.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The goods lists, their banner and the list cache on the main screen, against the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {
	/**
	 * Controllers still open; startMain, launch and settingsModesApplyOnReturn add to it, close
	 * removes from it.
	 */
	static final List<ActivityController<?>> live = new ArrayList<>();
	/**
	 * Static so the static imports in AdListTest see the instance reset started.
	 */
	static ApiServer server;

	@Before
	public void setUp() {
		reset();
	}

	@After
	public void tearDown() {
		closeAll();
	}

	static void reset() {
		server = ApiServer.start();
		server.clearReceived();
		// These ActMain fields are static and outlive an activity, so without zeroing them one
		// test's switch or Wi-Fi state would reach the next.
		ActMain.switchState = 0;
		ActMain.wifiMode = 0;
	}

	static void closeAll() {
		// Iterates a copy because close removes each controller from live.
		for (ActivityController<?> c : new ArrayList<>(live))
			close(c);
		// SdkManager state is static too, so it is destroyed here when a test initialised it.
		if (SdkManager.initialized)
			SdkManager.destroy();
	}

	static ActivityController<ActMain> startMain() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume with the launcher intent, as
		// a real app start would.
		ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class, launch).setup();
		live.add(c);
		return c;
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		live.add(c);
		return c.get();
	}

	static void close(ActivityController<?> c) {
		c.pause().stop().destroy();
		live.remove(c);
	}

	static MainListFragment tab(ActMain a, int page) {
		// Page 0 is the 9 tab (category 99) and page 1 the 19 tab (cid 199), as the tests below
		// show.
		return (MainListFragment) a.pagerAdapter.getItem(page);
	}

	/** Texts of the rows the list has laid out. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// Only attached children are read, so rows scrolled out of view are not included.
		for (int i = 0; i < list.getChildCount(); i++)
			texts(list.getChildAt(i), out);
		return out;
	}

	private static void texts(View v, List<String> out) {
		// Collects shown TextViews depth-first; text in a hidden view is left out.
		if (v instanceof TextView && v.isShown())
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Whether the laid-out row of goods 1001 (保温杯) shows a picture of about the colour rgb. */
	static boolean showsPicture(ListView list, int rgb) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			List<String> texts = new ArrayList<>();
			texts(row, texts);
			if (texts.contains("保温杯")) {
				// Reads the centre pixel of the 保温杯 row's goods picture; the row must use an
				// ImageView holding a BitmapDrawable, or the cast fails.
				Bitmap b = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageview_goods_pic)).getDrawable()).getBitmap();
				int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// Shifts 0, 8 and 16 compare blue, green and red and ignore alpha; a channel off
				// by more than 8 fails. For SMALL_1001 against 0x002f95, green differs by 3 and
				// blue by 4, so it matches.
				for (int shift = 0; shift < 24; shift += 8)
					if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 8)
						return false;
				return true;
			}
		}
		// Also false when the 保温杯 row is not laid out at all.
		return false;
	}

	/** The server's small and large pictures of goods 1001. */
	static final int SMALL_1001 = 0x002c99, LARGE_1001 = 0x994c4c;

	static boolean shows(ListView list, String text) {
		return rows(list).contains(text);
	}

	/** Number of laid-out rows holding view id (text_share: list mode, imageview_share: big mode). */
	static int rowsWith(ListView list, int id) {
		int n = 0;
		// Counts rows whose layout contains the id, which tells list mode from big-picture mode.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(id) != null)
				n++;
		return n;
	}

	static void tap(View v) {
		// After the touch, 300 ms of looper time lets the app handle the click before the caller
		// checks.
		press(v);
		Host.run(300);
	}

	/** A tap with no time for the app's threads to answer. */
	static void press(View v) {
		// Down and up share the down time t, with the up 50 ms later at the same point (1, 1), so
		// the view sees a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network, so the app reads the given type as connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static List<String> cids() {
		// cid of each goodsList request in arrival order, showing which tabs loaded and how often.
		return server.received("goodsList").stream().map(o -> o.opt("cid").toString()).collect(Collectors.toList());
	}

	static boolean netErrorShown() {
		return RuntimeEnvironment.getApplication().getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Starts the app until all four tabs are loaded from the server. */
	static ActMain loaded() {
		ActMain a = startMain().get();
		// Ready when the server has one goodsList request per tab and tab 0 shows 保温杯, within 15
		// s.
		assertTrue(Host.await(() -> server.received("goodsList").size() == 4
				&& shows(tab(a, 0).goodsListView, "保温杯"), 15000));
		return a;
	}

	/** A first start that fills the list cache, then the app is closed. */
	static void firstStart() {
		loaded();
		// Gives the app time to write the cache before closing; clearing requests then lets the
		// second start count only its own.
		Host.run(500);
		close(live.get(0));
		server.clearReceived();
	}

	@Test
	public void tabsShowServerRowsOneRequestEach() {
		ActMain a = loaded();
		MainListFragment nine = tab(a, 0);
		assertTrue(rows(nine.goodsListView).containsAll(List.of("12月16日", "今日上新 2 款", "保温杯", "数据线三条")));
		// Tab 0 holds six adapter items with two banner pages and a visible header.
		assertEquals(6, nine.adapter.getCount());
		assertEquals(2, nine.adPagerAdapter.getCount());
		assertEquals(View.VISIBLE, nine.headerView.getVisibility());
		// After two idle seconds there is still exactly one request per tab.
		Host.run(2000);
		// A network load does not start another.
		assertEquals(List.of("199", "2099", "299", "99"), cids().stream().sorted().collect(Collectors.toList()));

		// Tapping 19 moves the pager to page 1, changes the title and leaves only that checkbox
		// checked.
		tap(a.nineteenCheckBox);
		assertEquals(1, a.viewPager.getCurrentItem());
		assertEquals("19块9", a.titleText.getText().toString());
		assertTrue(a.nineteenCheckBox.isChecked() && !a.nineCheckBox.isChecked());
		assertTrue(Host.await(() -> shows(tab(a, 1).goodsListView, "毛绒拖鞋"), 3000));

		// Swiping the pager to page 3 updates the title and checkboxes too, and sends no request
		// beyond the first four.
		a.viewPager.setCurrentItem(3);
		Host.run(300);
		assertEquals("取精街", a.titleText.getText().toString());
		assertTrue(a.chaoZhiCheckBox.isChecked() && !a.nineteenCheckBox.isChecked());
		assertTrue(Host.await(() -> shows(tab(a, 3).goodsListView, "轻薄羽绒服"), 3000));
		assertEquals(4, server.received("goodsList").size());
	}

	@Test
	public void serverDownShowsNetErrorAndReloadPanel() {
		// Stopping the server before the start makes the first load fail.
		server.stop();
		ActMain a = startMain().get();
		MainListFragment nine = tab(a, 0);
		assertTrue(Host.await(() -> nine.reloadLayout.getVisibility() == View.VISIBLE, 10000));
		assertTrue(netErrorShown());
		assertEquals(View.GONE, nine.loadingLayout.getVisibility());
		assertEquals(0, nine.adapter.getCount());
	}

	@Test
	public void pullToRefreshReloadsOnceAndKeepsRowsOnFailure() {
		ActMain a = loaded();
		MainListFragment nine = tab(a, 0);
		// The refresh must move rfreshTime9 forward and send exactly one request, for cid 99.
		long before = a.config.rfreshTime9;
		server.clearReceived();
		nine.listView.setRefreshing();
		// Child 1 of the loading layout proxy is the label, which shows non-empty text while
		// refreshing.
		TextView label = (TextView) nine.listView.getLoadingLayoutProxy().getChildAt(1);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertFalse(label.getText().toString().isEmpty());
		assertTrue(Host.await(() -> !nine.loading && nine.listView.getLoadingLayoutProxy().getVisibility() == View.GONE, 10000));
		Host.run(1000);
		assertEquals(List.of("99"), cids());
		assertTrue(a.config.rfreshTime9 > before);
		assertTrue(shows(nine.goodsListView, "保温杯"));

		// A second refresh with the server down shows the net error toast but keeps the rows and
		// the reload panel hidden.
		server.stop();
		nine.listView.setRefreshing();
		assertTrue(Host.await(() -> !nine.loading && netErrorShown(), 10000));
		assertEquals(View.GONE, nine.reloadLayout.getVisibility());
		assertTrue(shows(nine.goodsListView, "保温杯"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cache_secondStartShowsCachedListWithServerDown() throws Exception {
		firstStart();
		// The first start wrote tab 99's list to this file under DeviceUtils.memoryDir, and it
		// holds the row text.
		File file = new File(DeviceUtils.memoryDir + "t_123/c_99/l_0");
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("保温杯"));
		server.stop();
		ActMain a = startMain().get();
		MainListFragment nine = tab(a, 0);
		assertTrue(Host.await(() -> shows(nine.goodsListView, "保温杯"), 5000));
		Host.run(1000);
		assertEquals(View.GONE, nine.reloadLayout.getVisibility());
		assertFalse(netErrorShown());
		// The list thumbnail saved on the first start, not the default picture.
		assertTrue(Host.await(() -> showsPicture(nine.goodsListView, SMALL_1001), 5000));
	}

	@Test
	public void staleTabRefreshesWhenShown() {
		firstStart();
		// Only the 19 tab's refresh time is set 11 minutes back, so the second start loads nothing
		// at first, showing 19 sends cid 199, and showing 29 afterwards sends nothing.
		prefs().edit().putLong(AppSettings.keyRfreshTime19, System.currentTimeMillis() - 11 * 60000).commit();
		ActMain a = startMain().get();
		assertTrue(Host.await(() -> shows(tab(a, 0).goodsListView, "保温杯"), 5000));
		Host.run(1000);
		assertEquals(List.of(), cids());
		tap(a.nineteenCheckBox);
		assertTrue(Host.await(() -> cids().equals(List.of("199")), 5000));
		tap(a.twentyNineCheckBox);
		Host.run(1500);
		assertEquals(List.of("199"), cids());
	}

	@Test
	public void redDotUntilNetworkLoad() {
		firstStart();
		// A zero up time for 19 shows its red dot, while the 9 dot stays hidden.
		prefs().edit().putLong(AppSettings.keyUpTime19, 0).commit();
		ActMain a = startMain().get();
		View dot19 = a.findViewById(R.id.image_red_point_nineteen);
		assertEquals(View.VISIBLE, dot19.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.image_red_point_nine).getVisibility());
		tap(a.nineteenCheckBox);
		Host.run(1000);
		// Only showing the 19 tab leaves its dot visible; the dot clears only after a network
		// load.
		assertEquals(View.VISIBLE, dot19.getVisibility());
		// Tapping the shown tab with new data reloads it; a second tap while that request is
		// pending sends no other.
		press(a.nineteenCheckBox);
		tap(a.nineteenCheckBox);
		// The second tap's toast must match this escaped text.
		assertEquals("\u83b7\u53d6\u65b0\u6570\u636e\u4e2d...", ShadowToast.getTextOfLatestToast());
		// The load clears the dot, sends cid 199 once and stores tomorrow's midnight as the next
		// up time.
		assertTrue(Host.await(() -> dot19.getVisibility() == View.GONE, 5000));
		assertEquals(List.of("199"), cids());
		assertEquals(DeviceUtils.getTomorrowMidnightMillis(), prefs().getLong(AppSettings.keyUpTime19, 0));
	}

	@Test
	public void switchRelaysRowsAndSavesPerNetwork() {
		ActMain a = loaded();
		ListView list = tab(a, 0).goodsListView;
		// On mobile data the default mode is list: switch checked, text_share rows and the small
		// picture.
		assertTrue(a.switchCheckBox.isChecked());
		assertTrue(rowsWith(list, R.id.text_share) > 0);
		assertTrue(Host.await(() -> showsPicture(list, SMALL_1001), 5000));
		a.switchCheckBox.performClick();
		Host.run(500);
		assertTrue(rowsWith(list, R.id.imageview_share) > 0);
		assertEquals(0, rowsWith(list, R.id.text_share));
		assertTrue(Host.await(() -> showsPicture(list, LARGE_1001), 5000));
		// The flip to big pictures stores mobile mode 0 and swaps in the large picture.
		assertEquals(0, prefs().getInt(AppSettings.keyShowModeGprs, -1));

		// On Wi-Fi the switch stores the Wi-Fi mode, 1, and leaves the stored mobile mode at 0.
		network(ConnectivityManager.TYPE_WIFI);
		a.switchCheckBox.performClick();
		Host.run(500);
		assertTrue(rowsWith(list, R.id.text_share) > 0);
		assertEquals(1, prefs().getInt(AppSettings.keyShowModeWifi, -1));
		assertEquals(0, prefs().getInt(AppSettings.keyShowModeGprs, -1));
	}

	@Test
	public void settingsModesApplyOnReturn() {
		ActivityController<ActMain> main = startMain();
		ActMain a = main.get();
		assertTrue(Host.await(() -> shows(tab(a, 0).goodsListView, "保温杯"), 15000));
		a.findViewById(R.id.button_setting).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActSetting.class.getName(), next.getComponent().getClassName());
		// The main screen is paused before settings is built, the order a real start of another
		// screen follows.
		main.pause();
		ActivityController<ActSetting> set = Robolectric.buildActivity(ActSetting.class, next).setup();
		live.add(set);
		tap(set.get().findViewById(R.id.switch_list_mode));
		tap(set.get().findViewById(R.id.switch_wifi_mode));
		// One tap on each settings switch stores mobile mode 0 and Wi-Fi mode 1.
		assertEquals(0, prefs().getInt(AppSettings.keyShowModeGprs, -1));
		assertEquals(1, prefs().getInt(AppSettings.keyShowModeWifi, -1));
		close(set);
		// On resume the stored mobile mode 0 applies: switch unchecked and big-picture rows.
		main.resume();
		Host.run(500);
		assertFalse(a.switchCheckBox.isChecked());
		assertTrue(rowsWith(tab(a, 0).goodsListView, R.id.imageview_share) > 0);
	}

	@Test
	public void wifiChangesFollowModes() {
		ActMain a = loaded();
		ListView list = tab(a, 0).goodsListView;
		network(ConnectivityManager.TYPE_WIFI);
		wifi(WifiManager.WIFI_STATE_ENABLED);
		// Wi-Fi mode 0 (big pictures) replaces the mobile mode 1.
		assertFalse(a.switchCheckBox.isChecked());
		assertTrue(rowsWith(list, R.id.imageview_share) > 0);
		// The Wi-Fi change leaves the stored mobile mode at 1.
		assertEquals(1, prefs().getInt(AppSettings.keyShowModeGprs, -1));

		// After a switch flip on Wi-Fi and a return to mobile, both ActMain's Wi-Fi mode and the
		// tab's last seen mode read 1.
		a.switchCheckBox.performClick();
		network(ConnectivityManager.TYPE_MOBILE);
		wifi(WifiManager.WIFI_STATE_DISABLED);
		assertEquals(1, ActMain.getWifiMode());
		assertEquals(1, tab(a, 0).lastWifiMode);
	}

	static void wifi(int state) {
		// Sends the Wi-Fi state broadcast and runs the looper 500 ms so registered receivers have
		// handled it.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		Host.run(500);
	}

	@Test
	public void bannerOpensWebPageOrAdList() {
		ActMain a = loaded();
		MainListFragment nine = tab(a, 0);
		assertTrue(Host.await(() -> nine.bannerPager.getChildCount() >= 2, 3000));
		Intent list = clickBanner(a, nine.bannerPager, 0);
		assertEquals(ActAdList.class.getName(), list.getComponent().getClassName());
		// Banner position 0 opens the ad list with id 7 and its title; position 1 opens a web page
		// whose URL carries c=99.
		assertEquals(7, list.getIntExtra("KEY_ID", 0));
		assertEquals("年货节", list.getStringExtra("KEY_TITLE"));
		Intent web = clickBanner(a, nine.bannerPager, 1);
		assertEquals(ActCommonWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example/index.php?/web/help&c=99", web.getStringExtra("KEY_WEBURL"));
		assertEquals("活动说明", web.getStringExtra("KEY_TITLE"));
		// The tab keeps its category.
		assertEquals(99, nine.category);
	}

	/** Taps the banner image of ad position pos; returns the activity it started. */
	static Intent clickBanner(Activity a, ViewGroup pager, int pos) {
		View image = null;
		// The pager lays pages side by side, so page pos starts at pos times the pager width; with
		// width 480, position 1 is the child whose left edge is 480.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v.getLeft() == pos * pager.getWidth())
				image = v;
		}
		assertNotNull(image);
		image.performClick();
		Host.run(300);
		// The tap must have started an activity, read from the shadow of the given activity.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}
}
