package com.brilelin.tao.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Base of everything that owns one downloadable picture.
 */
public class CachedImage {
	/** Remote URL of the picture. */
	public String filePath;
	/** The loaded picture, set once it has arrived. */
	public SoftReference<Bitmap> bitmapRef;

	/**
	 * The live bitmap, or null when none is loaded, it was collected or it was recycled.
	 */
	public Bitmap getBitmap() {
		if (bitmapRef == null) {
			return null;
		}
		Bitmap bitmap = bitmapRef.get();
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return bitmap;
	}

	/**
	 * Recycles the current bitmap and drops the reference. Safe to call repeatedly.
	 */
	public void releaseBitmap() {
		if (bitmapRef != null) {
			Bitmap bitmap = bitmapRef.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmapRef.clear();
			bitmapRef = null;
		}
	}
}
