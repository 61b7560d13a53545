package com.brilelin.tao.download;

import android.graphics.Bitmap;

/**
 * Loads one or two bitmaps off the main thread and posts them back through the loader's main
 * handler.
 */
final class BitmapTask
        extends PendingTask
{

    private final ImageParams            request;
    private final int                    requestId;
    private final ImageManager.BitmapsCallback callback;
    private final Integer                position;
    final         ImageManager loader;



    /**
     * Instantiates a new Loading runnable.
     * @param loader the loader
     * @param seq the seq
     * @param position the position
     * @param request the request
     * @param requestId the request id
     * @param callback the callback
     */
    BitmapTask(ImageManager loader, int seq, Integer position, ImageParams request,
    		int requestId, ImageManager.BitmapsCallback callback) {
        super(seq);
        this.loader = loader;
        this.position = position;
        this.request = request;
        this.requestId = requestId;
        this.callback = callback;
    }



    /**
     * Main logic of this class.
     */
    @Override
    public final void run() {

        // Block until the loader's lock is notified, unless the flag is already set. The flag is
        // read under the lock, so a resume cannot notify between the check and the wait.
        synchronized (this.loader.lock) {
            if (!this.loader.paused) {
                try {
                	this.loader.lock.wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
        // Fetches only when the loader is cancelled or position lies between displayWidth and
        // displayHeight inclusive. position must be non-null because it is unboxed here.
        if (this.loader.cancelled ||
            (this.position <= this.loader.displayHeight &&
                        this.position >= this.loader.displayWidth)
        ) {

            // Perform fetching.
            final ImageManager par = this.loader;
            final ImageParams p_request = this.request;
            final Integer p_position = this.position;
            final Integer p_requestId = this.requestId;
            final ImageManager.BitmapsCallback p_callback = this.callback;

            ImageParams request = p_request;
            Integer position = p_position;

            BitmapLoader loader = new BitmapLoader(request.picUrl, request.width, request.height, request.title);

            // Slot 0 is filled only for selected requests. A failed load leaves slots null, and
            // the array is delivered anyway.
            Bitmap[] bitmaps = new Bitmap[2];
            if(request.selected){
                Bitmap[] res = loader.loadThumbnails(
                    BitmapLoader.cachePath(request.detailUrl, request.shopName)
                    , request.sales);
                if(res != null){
                    bitmaps[0] = res[0];
                    bitmaps[1] = res[1];
                }
            }else{
                Bitmap bmp = loader.load();
                if(bmp!=null)
                    bitmaps[1] = bmp;

            }

            // Deliver the results through the loader's handler.
            par.mainHandler.post(new DeliverResult(par, p_callback, p_requestId,
            	bitmaps));
        }
        // Cleared whether or not anything was fetched.
        active = false;
    }
}
