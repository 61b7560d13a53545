/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Stored authorisations. */
public class OauthHelper {
	/** Platforms that count as authorised; empty by default, tests may fill it. */
	public static final Set<SHARE_MEDIA> authenticated = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

	/** Whether a valid token is stored for the platform. */
	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return authenticated.contains(platform);
	}
}
