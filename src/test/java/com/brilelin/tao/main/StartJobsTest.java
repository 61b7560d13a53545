package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.vendor.ShareSettingsStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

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

/**
 * Start, shortcut, about us, exit confirmation, back on an inner screen, close-app / save-failed,
 * teardown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private Application app;

	@Before
	public void setUp() {
		ApiServer.start();
		app = RuntimeEnvironment.getApplication();
		// The first ActCommon built in this test owns the app-wide handler.
		ActCommon.messageHandler = null;
		ActMain.switchState = 0;
		ActMain.wifiMode = 0;
	}

	@After
	public void tearDown() {
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = started.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		if (SdkManager.initialized) {
			SdkManager.destroy();
		}
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		started.add(c);
		return c.setup().get();
	}

	/** ActMain from the launcher Intent, as the home screen starts it. */
	private ActMain launch() {
		return start(ActMain.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private List<Intent> shortcuts() {
		List<Intent> out = new ArrayList<>();
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (SHORTCUT.equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}

	/** Welcome overlay for about 3 s, then the first tab with its title, the four tabs and the server's rows. */
	@Test
	public void startShowsWelcomeThenFirstTab() {
		ActMain act = launch();
		View welcome = act.findViewById(R.id.layout_welcome);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		Host.run(2500);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertTrue(Host.await(() -> welcome.getVisibility() == View.GONE, 3000));

		assertEquals("9块9", ((TextView) act.findViewById(R.id.text_title)).getText().toString());
		int[] tabs = { R.id.checkbox_nine, R.id.checkbox_nineteen, R.id.checkbox_twentynine, R.id.checkbox_chaozhi };
		String[] labels = { "9块9", "19块9", "29块9", "取精街" };
		for (int i = 0; i < tabs.length; i++) {
			CheckBox tab = act.findViewById(tabs[i]);
			assertTrue(tab.isShown());
			assertEquals(labels[i], tab.getText().toString());
			assertEquals(i == 0, tab.isChecked());
		}
		View pager = act.findViewById(R.id.viewpager_main);
		assertTrue(Host.await(() -> findText(pager, "保温杯") != null, 15000));
	}

	/** The first run asks the launcher for a shortcut to ActMain; the second run does not. */
	@Test
	public void shortcutOnFirstRunOnly() {
		launch();
		assertTrue(Host.await(() -> !shortcuts().isEmpty(), 5000));
		Intent shortcut = shortcuts().get(0);
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActMain.class.getName(), target.getComponent().getClassName());

		started.get(0).pause().stop().destroy();
		shadowOf(app).clearBroadcastIntents();
		launch();
		Host.run(1500);
		assertTrue(shortcuts().isEmpty());
	}

	/** The about row in Settings opens ActAboutUs with its title and the support QQ number. */
	@Test
	public void aboutUsFromSettings() {
		ActSetting setting = start(ActSetting.class, null);
		setting.findViewById(R.id.layout_about_us).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(ActAboutUs.class.getName(), next.getComponent().getClassName());

		ActAboutUs about = start(ActAboutUs.class, next);
		assertEquals(app.getString(R.string.str_about_us), ((TextView) about.findViewById(R.id.text_title)).getText().toString());
		assertEquals("客服QQ：10001", ((TextView) about.findViewById(R.id.text_kefu)).getText().toString());
	}

	/** Back on ActMain asks before leaving; "no" stays, "yes" finishes. */
	@Test
	public void backOnMainAsksToExit() {
		ActMain act = launch();
		ShareSettingsStore.settings.appShareTime = 0;
		SdkManager.settings.commentTime = 0;

		act.onBackPressed();
		Dialog dialog = shadowOf(act).getDialogById(1);
		assertTrue(dialog.isShowing());
		assertEquals("确定退出淘特价吗？", ((TextView) dialog.findViewById(R.id.dialog_title_text)).getText().toString());
		dialog.findViewById(R.id.dialog_update_no).performClick();
		// removeDialog(1) dismisses on a device; Robolectric's removeDialog only forgets the dialog.
		assertNull(shadowOf(act).getDialogById(1));
		assertFalse(act.isFinishing());

		act.onBackPressed();
		dialog = shadowOf(act).getDialogById(1);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_update_yes).performClick();
		assertTrue(act.isFinishing());
	}

	/**
	 * Gates, in order: the share-app prompt once runTime reaches appShareTime (default 1), then
	 * one silent back press once runTime reaches commentTime; only then the exit dialog.
	 */
	@Test
	public void backOnMainPassesShareAndCommentGatesFirst() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("commentTime", 1).commit();
		ActMain act = launch();

		act.onBackPressed();
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ActShare.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("KEY_SHARE_APP", false));
		assertNull(shadowOf(act).getDialogById(1));

		act.onBackPressed();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertNull(shadowOf(act).getDialogById(1));
		assertFalse(act.isFinishing());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("commentTime", -1));

		act.onBackPressed();
		assertTrue(shadowOf(act).getDialogById(1).isShowing());
	}

	/** The title-bar back view of an inner screen finishes it with the slide-back transition. */
	@Test
	public void backViewFinishesInnerScreen() {
		ActUserFB fb = start(ActUserFB.class, null);
		fb.findViewById(R.id.imageview_btn_back).performClick();
		assertTrue(fb.isFinishing());
		assertEquals(R.anim.slide_out_right, shadowOf(fb).getPendingTransitionExitAnimationResourceId());
	}

	/** Message 100 closes every open screen and shuts the SDK down. */
	@Test
	public void closeAppFinishesEveryActivity() {
		ActSetting setting = start(ActSetting.class, null);
		ActAboutUs about = start(ActAboutUs.class, null);
		ActCommon.sendMessage(100);
		Host.run(100);
		assertTrue(setting.isFinishing());
		assertTrue(about.isFinishing());
		assertFalse(SdkManager.initialized);
	}

	/** A list cache file that cannot be created gives the long "save failed" toast (message 101). */
	@Test
	public void failedCacheWriteWarns() throws Exception {
		start(ActAboutUs.class, null);
		File blocker = File.createTempFile("blocker", null);
		blocker.deleteOnExit();
		DeviceUtils.memoryDir = blocker.getAbsolutePath() + File.separator;
		SdkManager.writeLocalFile("{}", 123, 99, 0);
		Host.run(100);
		assertEquals(app.getString(R.string.str_save_failed_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	/** Destroying ActMain shuts SdkManager down and drops its network receiver. */
	@Test
	public void mainDestroyShutsSdkDown() throws Exception {
		launch();
		Field field = SdkManager.class.getDeclaredField("executor");
		field.setAccessible(true);
		assertTrue(Host.await(() -> {
			try {
				return field.get(null) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 5000));
		ExecutorService executor = (ExecutorService) field.get(null);

		started.get(0).pause().stop().destroy();
		assertFalse(SdkManager.initialized);
		assertTrue(SdkManager.destroyed);
		assertNull(SdkManager.settings);
		assertNull(field.get(null));
		assertTrue(executor.isShutdown());
		for (var r : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(r.getBroadcastReceiver().getClass().getName().endsWith("NetworkStateReceiver"));
		}
	}
}
