/*
 * Receives the pair of bitmaps loaded for one list entry and picks the one GoodsListAdapter should
 * show. Index 0 is used in small mode (displayMode 0), and index 1 is preferred otherwise. The
 * chosen bitmap goes into the ImageView whose tag equals the position value, and is kept as a soft
 * reference on the item and in the adapter's prefetcher. A bitmap that is not kept is recycled.
 */
package com.brilelin.tao.main;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.download.ImageManager;
import com.brilelin.tao.model.GoodsItem;

import java.lang.ref.SoftReference;

final class BatchImageCallback implements ImageManager.BitmapsCallback
{
    final GoodsListAdapter adapter;
    
    BatchImageCallback(GoodsListAdapter adapter) 
    {
        this.adapter = adapter;
    } 
    
    @Override 
    public final void onBitmapsLoaded(Integer position, Bitmap[] images)
    {
        // 有效性检查
        if ((images != null) && ((images[0] != null) || (images[1] != null))) 
        {
            Bitmap displayBitmap = null;
            final GoodsItem item = adapter.findItemByIndex(position.intValue());
            
            // release() nulls the adapter's handler, so a null handler means the adapter is gone,
            // and both bitmaps are recycled.
            if ((adapter.handler != null) && (item != null))
            {
                // 保存当前图片
                if (images[0] != null) 
                {
                    // 小图模式
                    if (adapter.displayMode == 0)
                    {
                        displayBitmap = images[0];
                        DeviceUtils.recycleBitmap(images[1]);
                    }
                    // 大图模式
                    else 
                    {
                        // Large mode falls back to the small bitmap. For example, with images =
                        // {small, null} the small one is shown and nothing is recycled.
                        if (images[1] != null) 
                        {
                            displayBitmap = images[1];
                            DeviceUtils.recycleBitmap(images[0]);
                        } else 
                        {
                            displayBitmap = images[0];
                        }
                    }
                }
                else 
                {
                    // 小图模式
                    if (adapter.displayMode == 0)
                    {
                        DeviceUtils.recycleBitmap(images[1]);
                        // Small mode has no use for a lone large bitmap, so it is recycled and the
                        // row keeps its default icon.
                        return;
                    }
                    // 大图模式
                    else 
                    {
                        displayBitmap = images[1];
                    }
                }
                // 当前显示的图标
                ImageView imageView = null;
                // 显示图标
                if (adapter.listView != null) 
                {
                    // The row is found by its tag. If the row has since been rebound to another
                    // item, its tag no longer matches, the lookup yields null, and both bitmaps
                    // are recycled below.
                    imageView = (ImageView) adapter.listView.findViewWithTag(position);
                }
                
                // 有效性检查
                if (imageView != null)
                {
                    // 保存图片
                    imageView.setImageBitmap(displayBitmap);
                    // The soft reference lets the next getView reuse this bitmap without reloading
                    // it.
                    item.bitmapRef = new SoftReference<Bitmap>(displayBitmap);
                    // 添加到预取器
                    adapter.prefetcher.addBitmap(item.bitmapRef);
                } 
                else 
                {
                    DeviceUtils.recycleBitmap(images[0]);
                    DeviceUtils.recycleBitmap(images[1]);
                }
            }
            else 
            {
                DeviceUtils.recycleBitmap(images[0]);
                DeviceUtils.recycleBitmap(images[1]);
            }
        }
    }
}
