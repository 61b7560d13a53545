/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.media;

/** Content of a WeChat Moments share. */
public class CircleShareContent extends BaseShareContent {
	public CircleShareContent(UMImage image) {
		super(image);
	}
}
