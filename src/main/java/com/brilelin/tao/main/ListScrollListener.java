/*
 * Throttles image loading in GoodsListAdapter by scroll state. While the list is dragged or flung,
 * loading is paused and the static loadImages flag is cleared, unless the last visible row has
 * reached visibleCount. When scrolling stops, loading is re-enabled, the list is redrawn and
 * visible images are requested. onScroll also keeps maxHolders above the number of rows on screen.
 */
package com.brilelin.tao.main;

import android.os.Build;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class ListScrollListener implements OnScrollListener
{
    final GoodsListAdapter adapter;
    
    ListScrollListener(GoodsListAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    @Override 
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // 当前屏幕最下方的条目索引
        final int lastCompleteVisibleItem = view.getLastVisiblePosition(); 
        
        switch (scrollState) 
        {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            {
                // On SDK level 7 or lower, images keep loading while the user drags.
                if ((Build.VERSION.SDK_INT <= 7) || (lastCompleteVisibleItem >= adapter.visibleCount))
                {
                    GoodsListAdapter.loadImages = true;
                    // 加载可见位置的图片
                    adapter.loadVisibleImages();
                    // 刷新页面
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // 停止图片加载(但不阻断)
                    adapter.batchLoader.pause();
                    // 不绘制有图片的视图
                    GoodsListAdapter.loadImages = false;
                }
                
                break;
            }
            
            case OnScrollListener.SCROLL_STATE_FLING:
            {
                if (lastCompleteVisibleItem >= adapter.visibleCount)
                {
                    GoodsListAdapter.loadImages = true;
                    // 加载可见位置的图片
                    adapter.loadVisibleImages();
                    // 刷新页面
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // 停止图片加载(但不阻断)
                    adapter.batchLoader.pause();
                    // 不绘制有图片的视图
                    GoodsListAdapter.loadImages = false;
                }
                break;
            }
            
            case OnScrollListener.SCROLL_STATE_IDLE:
            {
                // The list is redrawn first so rows start their loads with loadImages true, and
                // then the visible range is resumed in ImageManager.
                GoodsListAdapter.loadImages = true;
                // 刷新页面
                adapter.notifyDataSetChanged();
                // 加载可见位置的图片
                adapter.loadVisibleImages();
                break;
            }
            
            default:
                break;
        }
    }
    
    @Override 
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        int countOfHolders = visibleItemCount;
        
        // For example, 7 visible rows with maxHolders 5 raises it to 8, one more than the rows on
        // screen, so the holder pool does not wrap onto a visible row.
        if (countOfHolders > adapter.maxHolders)
        {
            adapter.maxHolders = countOfHolders + 1;
        }
    }
}
