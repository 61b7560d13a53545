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
 * J32: lines logged through d reach the file h.file, written by a_2's worker thread once the flush
 * interval h.g() has passed, or at once when they fill the buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
	private final File saved = h.file;

	@After
	public void tearDown() {
		d.f().b();
		h.file = saved;
	}

	@Test
	public void loggedLinesReachTheFile() throws Exception {
		File log = File.createTempFile("trace", ".log");
		log.deleteOnExit();
		h.file = log;

		d.b("Push", "bind ok");
		d.d("Net", "timeout");
		Host.run(new h().g() + 500);

		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.matches("(?s)D/[^\n]*\\[Push\\] bind ok\nE/[^\n]*\\[Net\\] timeout\n"));

		// A burst that fills the buffer is written out, and the periodic writes go on.
		String line = String.join("", Collections.nCopies(1000, "x"));
		for (int i = 0; i < 300; i++)
			d.b("Burst", line);
		Host.run(500);
		d.d("Net", "later");
		Host.run(new h().g() + 500);
		text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.length() > 300 * 1000);
		assertTrue(text.endsWith("[Net] later\n"));
	}
}
