package com.brilelin.tao.download;

import android.graphics.Bitmap;

import com.brilelin.tao.cache.DeviceUtils;

/**
 * Posted to the loader's main handler to hand fetched bitmaps to the callback.
 */
final class DeliverResult implements Runnable {


	private final ImageManager.BitmapsCallback callback;
	private final Integer               position;
	private final Bitmap[]              bitmaps;
	final ImageManager        loader;


    /**
     * Instantiates a new Deliver result.
     * @param loader    the loader
     * @param callback  the callback that receives the bitmaps
     * @param position  the position
     * @param bitmaps the results of the fetch
     */
    DeliverResult(ImageManager loader, ImageManager.BitmapsCallback callback, Integer position,
    		Bitmap bitmaps[]) {
        this.loader = loader;
        this.callback = callback;
        this.position = position;
        this.bitmaps = bitmaps;
    }



    /**
     * Main logic of this class.
     */
    @Override
    public final void run() {
		if(callback != null)
			callback.onBitmapsLoaded(position, bitmaps);
    	else{
			// With no callback nothing takes the bitmaps, so both are recycled here. Either entry
			// may be null.
			DeviceUtils.recycleBitmap(bitmaps[0]);
			DeviceUtils.recycleBitmap(bitmaps[1]);
    	}
    }

}
