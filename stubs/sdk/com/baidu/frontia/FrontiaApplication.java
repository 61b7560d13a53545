/*
 * Stand-in for the Baidu push / Frontia SDK, which is not available to this build.
 */
package com.baidu.frontia;

import android.content.Context;

/** Frontia set-up. */
public class FrontiaApplication {
	/** Whether {@link #initFrontiaApplication} was called; tests may read and reset it. */
	public static boolean initialized;

	public static void initFrontiaApplication(Context context) {
		initialized = true;
	}
}
