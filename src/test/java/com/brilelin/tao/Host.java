package com.brilelin.tao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the main looper is advanced in step with real time,
 * so the app's worker threads (network, images, AsyncTask) can answer while its UI thread runs.
 */
public final class Host {
	private Host() {
	}

	/** Runs the main looper for ms of app time, sleeping between steps. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			step();
		}
	}

	/** Runs the main looper until cond holds; false when it did not within timeoutMs. */
	public static boolean await(BooleanSupplier cond, long timeoutMs) {
		for (long t = 0; t < timeoutMs; t += 50) {
			if (cond.getAsBoolean()) {
				return true;
			}
			step();
		}
		return cond.getAsBoolean();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
