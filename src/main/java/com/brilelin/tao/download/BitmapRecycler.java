/*
 * Keeps at most maxSize soft references to bitmaps in insertion order. When a new one pushes the
 * count over the limit, it recycles the oldest ones that no ItemHolder's picView is showing.
 * Entries are first queued in recycled during the walk and then removed from bitmaps in one step,
 * so the list is never changed while it is being iterated. clear releases everything at once.
 */
package com.brilelin.tao.download;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.main.GoodsListAdapter.ItemHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 
 * 保留有限的位图资源，自动回收过期的位图资源
 * 
 */

public final class BitmapRecycler{
	private int maxSize = 0;
	private ArrayList<SoftReference<Bitmap>> bitmaps = null;
	private ArrayList<ItemHolder> holders = null;
	private ArrayList<SoftReference<Bitmap>> recycled = null;
	
	private ArrayList<SoftReference<Bitmap>> getRecycled(){
		if(recycled == null){
			recycled = new ArrayList<SoftReference<Bitmap>>();
		}
		return recycled;
	}
	
	
	/**
	 * 释放所有的资源
	 */
	public final void clear(){
		// Every bitmap is recycled even if a view still shows it, so call this only once the views
		// no longer display them.
		if(bitmaps != null){
			Iterator<SoftReference<Bitmap>> it = bitmaps.iterator();
			while(it.hasNext()){
				SoftReference<Bitmap> r = it.next();
				Bitmap b = r.get();
				DeviceUtils.recycleBitmap(b);
				r.clear();
			}
			bitmaps.clear();
			bitmaps = null;
		}
		if(recycled != null){
			recycled.clear();
			recycled = null;
		}
	}
	
	/**
	 * 设置最多可以缓存的图片数
	 * @param size
	 */
	public final void setMaxSize(int size){
		this.maxSize = size;
	}
	
	/**
	 * The caller's holder list is kept by reference, so holders added to it later are checked too.
	 */
	public BitmapRecycler(ArrayList<ItemHolder> holders){
		this.holders = holders;
	}
	
	/**
	 * 添加一张位图
	 * @param b
	 */
	public final void addBitmap(SoftReference<Bitmap> b){
		// Nothing is kept until setMaxSize sets a positive limit; references already cleared or
		// pointing at recycled bitmaps are ignored.
		if(maxSize <= 0 || holders == null || b == null){
			return;
		}
		Bitmap t = b.get();
		if(t == null || t.isRecycled()){
			return;
		}
		if(bitmaps == null){
			bitmaps = new ArrayList<SoftReference<Bitmap>>();
		}
		
		bitmaps.add(b);
		if(bitmaps.size() > maxSize){
			//size超出了，去掉最久未被访问的位图
			Iterator<SoftReference<Bitmap>> it = bitmaps.iterator();
			while(it.hasNext()){
				SoftReference<Bitmap> o = it.next();
				Bitmap bp = o.get();
				
				if(bp != null && !bp.isRecycled()){
					//如果在显示的话，就不释放
					boolean shown = false;
					for(ItemHolder h : holders){
						Drawable d = h.picView.getDrawable();
						if(d != null){
							// Each displayed drawable must be a BitmapDrawable or this cast
							// throws; the match is by identity.
							Bitmap dp = ((BitmapDrawable)d).getBitmap();
							if(bp == dp){
								shown = true;
								break;
							}
						}
					}
					if(!shown){
						DeviceUtils.recycleBitmap(bp);
						o.clear();
						getRecycled().add(o);
					}
				}else{
					o.clear();
					getRecycled().add(o);
				}
				
				// Entries leave bitmaps only in the removeAll below, so the ones queued in recycled
				// are counted off here. The walk stops once the rest fit the limit.
				if(bitmaps.size() - getRecycled().size() <= maxSize){
					break;
				}
			}
			
			//从列表中移除已回收的引用
			if(recycled != null && recycled.size() > 0){
				bitmaps.removeAll(recycled);
				recycled.clear();
			}
		}
	}
}
