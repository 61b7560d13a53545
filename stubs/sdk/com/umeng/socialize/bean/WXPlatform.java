/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.bean;

/** WeChat settings returned by {@link SocializeConfig#supportWXPlatform} and {@link SocializeConfig#supportWXCirclePlatform}. */
public class WXPlatform {
	/** Click-through url of the share. */
	public final String contentUrl;
	/** Title of the share, null until set. */
	public String title;

	WXPlatform(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	/** Title of a WeChat friend share. */
	public void setWXTitle(String title) {
		this.title = title;
	}

	/** Title of a WeChat Moments share. */
	public void setCircleTitle(String title) {
		this.title = title;
	}
}
