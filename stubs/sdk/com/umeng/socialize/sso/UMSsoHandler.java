/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;

/** Single-sign-on handler of one platform, found by its activity request code. */
public abstract class UMSsoHandler {
	/** Request code of the sign-on activity. */
	public final int requestCode;
	/** The platform signed on to. */
	public final SHARE_MEDIA platform;

	protected UMSsoHandler(int requestCode, SHARE_MEDIA platform) {
		this.requestCode = requestCode;
		this.platform = platform;
	}

	/** Completes the sign-on from onActivityResult: an OK result marks the platform authorised. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			OauthHelper.authenticated.add(platform);
		}
	}
}
