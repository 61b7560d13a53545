/*
 * Handles a finished image load for the ad pager adapter. It first puts the adapter's default
 * bitmap into the view. It then attaches the loaded bitmap to the ad at the position passed as
 * param, or recycles the bitmap when the adapter's context is null or no ad exists at that
 * position.
 */
package com.brilelin.tao.main;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.download.ImageLoadTask.OnLoadedListener;
import com.brilelin.tao.model.CachedImage;

import java.lang.ref.SoftReference;

final class AdapterImageCallback implements OnLoadedListener
{
    final AdapterAdImgPager adapter;
    
    AdapterImageCallback(AdapterAdImgPager adapter)
    {
        this.adapter = adapter;
    }
    
    @Override 
    public final void onLoaded(Bitmap bitmap, ImageView imageView, Object param)
    {
        // 先为ImageView设置Adapter的缺省图片
        if (imageView != null)
        {
            imageView.setImageBitmap(adapter.defaultBitmap);
        }
        
        // Adapter已被回收
        if (adapter.context == null)
        {
            DeviceUtils.recycleBitmap(bitmap);
        }
        else if (param != null) 
        {
            // param must be a boxed Integer position; any other type throws ClassCastException
            // here.
            final int position = ((Integer) param).intValue();
            // 获取当前显示的广告
            final CachedImage ad = adapter.getAd(position);

            if (ad != null) 
            {
                // 将图片与广告绑定
                if ((bitmap != null) && !bitmap.isRecycled())
                {
                    // The ad's previous bitmap is released before its soft reference is replaced.
                    ad.releaseBitmap();
                    ad.bitmapRef = new SoftReference<Bitmap>(bitmap);
                }
            }
            else 
            {
                DeviceUtils.recycleBitmap(bitmap);
            }
        }
    }
}
