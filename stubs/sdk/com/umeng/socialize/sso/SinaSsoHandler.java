/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Sina Weibo sign-on. */
public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(5650, SHARE_MEDIA.SINA);
	}
}
