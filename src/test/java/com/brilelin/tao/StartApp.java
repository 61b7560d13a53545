/*
 * Starts the server, builds ActMain through setup() with the package's launcher Intent, idles the
 * main looper, then draws the window's decor view into a bitmap and writes it out as PNG.
 */
package com.brilelin.tao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brilelin.tao.main.ActMain;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * The start command (README): launches ActMain from its launcher Intent against the replacement
 * server, lets the welcome overlay pass and saves a screenshot of the window to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ApiServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActMain activity = Robolectric.buildActivity(ActMain.class, launch).setup().get();
		// 8000 ms in 50 ms steps is 160 rounds of idling the main looper and sleeping, which gives
		// background threads time to answer.
		Host.run(8000);
		View root = activity.getWindow().getDecorView();
		// Width and height come from the decor view after layout; createBitmap throws if either
		// one is zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target", "screenshot.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
