/*
 * Stand-in for the Baidu push / Frontia SDK, which is not available to this build.
 */
package com.baidu.frontia;

import android.content.Context;

/** Frontia set-up. */
public class FrontiaApplication {
	/** The stand-in needs no set-up. */
	public static void initFrontiaApplication(Context context) {
	}
}
