/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.media;

/** Text and image of a WeChat share. */
public abstract class BaseShareContent {
	/** The image. */
	public final UMImage image;
	/** The text, null until set. */
	public String text;

	protected BaseShareContent(UMImage image) {
		this.image = image;
	}

	public void setShareContent(String text) {
		this.text = text;
	}
}
