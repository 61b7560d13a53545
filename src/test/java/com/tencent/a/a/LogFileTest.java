package com.tencent.a.a;

import static org.junit.Assert.assertTrue;

import com.brilelin.tao.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lines logged through Logger reach the file FileTracerConfig.file, written by FileTracer's worker
 * thread once the flush interval has passed, or at once when they fill the buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
	private final File saved = FileTracerConfig.file;

	@After
	public void tearDown() {
		Logger.getInstance().shutdown();
		FileTracerConfig.file = saved;
	}

	@Test
	public void loggedLinesReachTheFile() throws Exception {
		File log = File.createTempFile("trace", ".log");
		log.deleteOnExit();
		FileTracerConfig.file = log;

		Logger.d("Push", "bind ok");
		Logger.e("Net", "timeout");
		Host.run(new FileTracerConfig().getFlushInterval() + 500);

		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.matches("(?s)D/[^\n]*\\[Push\\] bind ok\nE/[^\n]*\\[Net\\] timeout\n"));

		// A burst that fills the buffer is written out, and the periodic writes go on.
		String line = String.join("", Collections.nCopies(1000, "x"));
		for (int i = 0; i < 300; i++)
			Logger.d("Burst", line);
		Host.run(500);
		Logger.e("Net", "later");
		Host.run(new FileTracerConfig().getFlushInterval() + 500);
		text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.length() > 300 * 1000);
		assertTrue(text.endsWith("[Net] later\n"));
	}
}
