/*
 * TextView that reports itself as focused exactly when GoodsListAdapter.loadImages is true, so
 * marquee scrolling, which needs a focused or selected view, follows that shared static flag.
 */
package com.brilelin.tao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilelin.tao.main.GoodsListAdapter;

public class MarqueeTextView extends TextView
{

	public MarqueeTextView(Context context)
	{
		super(context);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused()
	{
		return GoodsListAdapter.loadImages;
	}
}
