/*
 * Loads one image URL through a new BitmapLoader on AsyncTask's background thread. On the UI
 * thread it then puts the result into the target ImageView as content or background, according to
 * mode. The view's tag is captured at construction and compared again when the result arrives, so
 * a view since rebound to another item gets no stale image. An optional OnLoadedListener is told
 * of every result, including null.
 */
package com.brilelin.tao.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brilelin.tao.cache.DeviceUtils;

/**
 * 
 * 
 * 图片提取任务
 * 
 * 
 */
public final class ImageLoadTask extends AsyncTask{
	/**
	 * 显示使用内容：ImageView.setImageBitmap
	 */
	public final int MODE_IMAGE = 0;
	/**
	 * 显示使用背景：ImageView.setBackgroundDrawable
	 */
	public final int MODE_BACKGROUND = 1;
	/**
	 * 提取位图用途,默认：MODE_IMAGE
	 * @see MODE_IMAGE, MODE_BACKGROUND
	 */
	public int mode = MODE_IMAGE;
	
	public interface OnLoadedListener{
		void onLoaded(Bitmap bitmap, ImageView view, Object tag);
	}
	
	private ImageView target = null;
	private boolean recycleOld = true;
	
	private Context context = null;
	private OnLoadedListener listener = null;
	private Object tag = null;
	private int requestWidth = 0, requestHeight = 0;
	
	/**
	 * 位图加载任务
	 * @param context 上下文
	 * @param target 目标视图
	 */
	private ImageLoadTask(Context context, ImageView target){
		this.target = target;
		this.context = context;
		this.tag = target.getTag();
	}
	
	/**
	 * 不回收已有的位图
	 * @param context
	 */
	public ImageLoadTask(Context context, ImageView target, byte notRecycleOld){
		// The byte argument's value is unused; it only selects this constructor, which turns off
		// recycling of the view's previous bitmap.
		this(context, target);
		this.recycleOld = false;
	}
	
	/**
	 * 当图片被提取完成后，是否还需要再做一些额外的操作，如透明动画
	 * @param listener
	 */
	public final void setOnLoadedListener(OnLoadedListener listener){
		this.listener = listener;
	}
	/**
	 * 设置提取图片的宽度，默认为原始宽度
	 * @param width
	 */
	public final void setRequestWidth(int width){
		// Resetting the height to 0 lets BitmapLoader substitute its default height and scale by
		// width only.
		requestWidth = width;
		requestHeight = 0;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		// The array handed to execute must itself be a String[] (for example, execute(new
		// String[]{url})) or this cast throws; only the first element is used, with no mark.
		String[] p = (String[])params;
		if(p.length > 0){
			BitmapLoader loader = new BitmapLoader(p[0], requestWidth, requestHeight, null);
			Bitmap b = loader.load();
			return b;
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object o) {
		Bitmap bitmap = (Bitmap)o;
		super.onPostExecute(bitmap);
		if(listener != null){
			// The listener runs before any checks, so it also receives null or recycled bitmaps
			// and results meant for reused views.
			listener.onLoaded(bitmap, target, tag);
		}
		if(bitmap == null || bitmap.isRecycled()){
			return;
		}
		
		if(target != null){
			Object t = target.getTag();
			// The result is dropped, left unrecycled, only when both tags are non-null and differ;
			// clearing the tag afterwards marks the view as served.
			if(tag != null && t != null && !tag.equals(t)){
				//被View复用了
				return;
			}
			target.setTag(null);
			
			android.content.res.Resources res = context.getResources();
			
			switch (mode) {
			case MODE_IMAGE:
				if(recycleOld){
					BitmapDrawable d = (BitmapDrawable)target.getDrawable();
					DeviceUtils.recycleDrawable(d);
				}
				
				
				target.setImageBitmap(bitmap);
				
				break;
			case MODE_BACKGROUND:
				if(recycleOld){
					BitmapDrawable d = (BitmapDrawable)target.getBackground();
					DeviceUtils.recycleDrawable(d);
				}
				
				
				// Passing the app's Resources lets the drawable take the screen density into
				// account.
				BitmapDrawable b = new BitmapDrawable(res, bitmap);
				
				target.setBackgroundDrawable(b);

			default:
				break;
			}
		}else{
			DeviceUtils.recycleBitmap(bitmap);
		}
	}
}
