package com.brilelin.tao.model;

/**
 * A picture of known size, shown in the banner pager.
 */
public class ImageItem extends CachedImage {
	/** Picture size in pixels; 0 when unknown. */
	public int width;
	public int height;
}
