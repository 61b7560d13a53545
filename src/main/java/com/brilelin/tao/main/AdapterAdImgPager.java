/*
 * Pages advertisement images in a ViewPager and keeps one ImageView per position in a list that
 * grows as pages are requested. The view tag records each image's state: -1 means reset to the
 * default, an Integer position means a load is under way, and null means shown or free to load.
 * instantiateItem starts an ImageLoadTask for any ad without a bitmap. getItemPosition returns
 * POSITION_NONE for tagged views so they are rebuilt after notifyDataSetChanged. Clicks go to the
 * handler as message 6 with the position.
 */
package com.brilelin.tao.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.download.ImageLoadTask;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.model.CachedImage;
import com.brilelin.tao.model.ImageItem;

import java.util.ArrayList;

/**
 * 广告翻页适配器
 *
 */
public class AdapterAdImgPager extends PagerAdapter implements MainConstants {
	/** 广告Image */
	private ArrayList<ImageView> imageViews=null;
	/** 显示的ad对象组 */
	private ArrayList<? extends ImageItem> ads=null;
	/** 最开始的页号 */
	private int pageIndex=0;
	/** 记录上次点击的位置 */
	private int lastPosition=0;
	/** 他所依附的view */
	private ViewPager viewPager=null;
	/** 默认的图片 */
	Bitmap defaultBitmap=null;

	//上下文
	Context context=null;
	
	//接收点击消息的handler
	private Handler clickHandler=null;
	
	/**
	 * 默认构造函数
	 * @param context 上下文
	 * @param h 接收点击消息的handler
	 */
	public AdapterAdImgPager(Context context,Handler h) {
		super();
		this.context=context;
		imageViews=new ArrayList<ImageView>();
		// The default bitmap is decoded once here and shared by every page until recycle frees it.
		defaultBitmap=DeviceUtils.decodeRawResource(context, R.drawable.item_big_default_bg);
		this.clickHandler=h;
	}

	/** 获取总页数 */
	@Override
	public int getCount() {
		return ads!=null?ads.size():0;
	}

	/**
	 * 获取指定位置的广告
	 * @param position 位置
	 * @return 广告实例
	 */
	public final ImageItem getAd(int position) {
		// A missing list or an out-of-range position returns null instead of throwing.
		if(ads!=null&&position>=0&&position<ads.size()) {
			return ads.get(position);
		}
		return null;
	}

	/** 回收View */
	public final void recycle() {
		// The adapter cannot be used after recycle, since the list, the context and the default
		// bitmap are gone.
		context=null;
		clickHandler=null;
		ads=null;
		viewPager=null;
		//清楚显示的图片
		resetImages(true);
		if(imageViews!=null) {
			imageViews.clear();
			imageViews=null;
		}
		DeviceUtils.recycleBitmap(defaultBitmap);
		defaultBitmap=null;
	}
	
	/**
	 * 重置现有图片
	 * @param recycle 是否回收
	 */
	private void resetImages(boolean recycle) {
		if(imageViews!=null) {
			// When recycling, the views are cleared before the default bitmap is freed; otherwise
			// they show the default again. In both cases tag -1 marks a view as not showing its
			// ad.
			final Bitmap sameObject=recycle?null:defaultBitmap;
			for(ImageView i:imageViews) {
				i.setTag(-1);//此位图未显示
				i.setImageBitmap(sameObject);
			}
		}
	}
	
	/** 显示默认图片 */
	public final void showDefaultImages() {
		resetImages(false);
	}

	/**
	 * 设置广告图
	 * @param a 指定的广告
	 */
	public final void setAds(ArrayList<? extends ImageItem> a) {
		// 指向不同时，广告图才需要重建
		if(ads != a) {
			// Only a new list reference resets the images; passing the same list again only
			// notifies the pager.
			ads = a;
			//被指定了不同的图片对象，更换图片
			resetImages(false);
		}
		notifyDataSetChanged();
	}

	/** 根据条件生成View */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**初始化位置*/
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		//记忆
		this.viewPager=(ViewPager)container;
		// setAds must already have supplied a non-null list that covers this position.
		CachedImage ad=ads.get(position);
		// 检查相同的view不再生成
		ImageView view=null;
		boolean needCheck=false;
	
		final int size=imageViews.size();
		if(position<size) {// 在列表内
			view=imageViews.get(position);
		}else{
			// A position past the end also gets views for the positions it skips, so each view
			// stays at the index of its position. Example: size 3, position 5 adds views 3, 4 and 5.
			for(int i=size;i<=position;i++) {
				view=new ImageView(context);
				view.setImageBitmap(defaultBitmap);
				// 增加点击事件
				view.setOnClickListener(new ImageClickListener(i));
				imageViews.add(view);
			}
		}
		// 获得位图并制定显示的图片，有位图时才再次检查
		if(ad.getBitmap()!=null) {
			view.setImageBitmap(ad.getBitmap());
			view.setTag(null);//已显示
		}else{
			needCheck=true;
		}
		
		//根据网络类型决定是否重新请求
		if(needCheck) {
			// The network type is refreshed into the shared DeviceUtils field. When it is not 0,
			// the tag is cleared so the image is requested again.
			DeviceUtils.netTypeByte=DeviceUtils.getNetworkType(context);
			if(DeviceUtils.netTypeByte!=0) {
				//重置tag,自动再次获取
				view.setTag(null);
			}
		}
		
		// A load starts only when the ad has no bitmap and the tag is null. An Integer tag from a
		// load under way, or a -1 tag while the network type is 0, skips it.
		if(needCheck&&view.getTag()==null) {//需要加载
			//记录当前加载的是哪个的图
			view.setTag(position);
			view.setImageBitmap(defaultBitmap);
			final ImageLoadTask task=new ImageLoadTask(context, view, (byte) 0);
			task.setRequestWidth(SdkManager.mode-1);
			task.execute(
				new String[] {ad.filePath}
			);
			//监听每张广告
			task.setOnLoadedListener(new AdapterImageCallback(this));
		}
		
		// 未添加时加入viewPager
		if(viewPager.indexOfChild(view)<0) {
			// Views are reused across calls, so a view is added only if it is not already a child
			// of the pager.
			viewPager.addView(view, null);
		}
		
		return view;
	}

	/**销毁位置*/
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		//从viewPager显示列表中移除
		((ViewPager)container).removeView((View)object);
		//image需要在Adapter中被回收
	}

	/**有tag的view返回POSITION_NONE，使其重新生成*/
	@Override
	public int getItemPosition(Object object) {
		// Reading the tag also clears it, so a tagged view is rebuilt once and afterwards counts
		// as unchanged.
		ImageView iv=(ImageView)object;
		if(iv!=null) {
			Object tag=iv.getTag();
			iv.setTag(null);//记录已显示
			if(tag!=null) {
				return POSITION_NONE;
			}
		}
		return super.getItemPosition(object);
	}
	
	// 内置类
	
    final class ImageClickListener implements View.OnClickListener {
    	/**序列*/
        int position=0;
        
		public ImageClickListener(int position) {
			super();
			this.position=position;
		}
		
		@Override
        public final void onClick(View v) {
        	if(clickHandler!=null) {
        		//点击广告位, 通知handler处理
        		Message m=new Message();
        		// Message 6 carries the clicked index in arg1; nothing is sent once recycle has
        		// cleared the handler.
        		m.what=6;
        		m.arg1=position;
        		clickHandler.sendMessage(m);
        	}
        }
        
    }
	
}
