/*
 * Shows one dot per pager page in a horizontal row, marking the selected page with a second
 * bitmap. Attaching loads the inflater and both bitmaps and draws dots for the pager's current
 * item, onPageSelected redraws them on each page change, and detaching releases everything so the
 * next attach starts over. refreshDots grows or shrinks the row to pageCount and moves the
 * selected bitmap.
 */
package com.brilelin.tao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;

public class CirclePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private Bitmap unselectedBitmap;
    private Bitmap selectedBitmap;
    private ImageView currentDot;
    public int pageCount = 0;

    public CirclePageIndicator(Context context)
    {
	super(context);
	this.viewPager = null;
	this.inflater = null;
	this.unselectedBitmap = null;
	this.selectedBitmap = null;
	this.currentDot = null;
    }

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	this.viewPager = null;
	this.inflater = null;
	this.unselectedBitmap = null;
	this.selectedBitmap = null;
	this.currentDot = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
	refreshDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    public final void setPageCount(int i)
    {
	// Does not redraw by itself; the new count shows at the next page selection or attach.
	this.pageCount = i;
    }

    public final void setViewPager(ViewPager pager)
    {
	this.viewPager = pager;
    }

    private void refreshDots(int imageCur)
    {
	// A null inflater means not attached, so the row stays hidden then, as it does for fewer than
	// two pages.
	if (this.inflater == null || this.pageCount < 2)
	{
	    setVisibility(View.GONE);
	} else
	{
	    setVisibility(View.VISIBLE);
	    while (getChildCount() < this.pageCount)
	    {
		ImageView dot = (ImageView) inflater.inflate(R.layout.lay_item_pager_num, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT,
		    LayoutParams.WRAP_CONTENT);
		// Every dot but the first gets a 15 px gap: for 3 pages the margins are 0, 15, 15.
		if (getChildCount() > 0)
		{
		    params.leftMargin = 15;
		}
		addView(dot, params);
		dot.setImageBitmap(unselectedBitmap);
	    }
	
	    while (getChildCount() > this.pageCount)
	    {
		removeViewAt(0);
	    }
	}
	
	// An out-of-range position keeps the previous selection.
	if (imageCur < getChildCount())
	{
	    if (this.currentDot != null)
	    {
		this.currentDot.setImageBitmap(this.unselectedBitmap);
	    }
	    this.currentDot = ((ImageView) getChildAt(imageCur));
	    this.currentDot.setImageBitmap(this.selectedBitmap);
	}
    }

    @Override
    protected void onAttachedToWindow()
    {
	super.onAttachedToWindow();
	if (this.inflater == null)
	{
	    Context context = getContext();
	    this.inflater = LayoutInflater.from(context);
	    this.unselectedBitmap = DeviceUtils.decodeRawResource(context, R.drawable.ic_vp_unselected);
	    this.selectedBitmap = DeviceUtils.decodeRawResource(context, R.drawable.ic_vp_selected);
	}
	int i;
	if (this.viewPager != null)
	    i = this.viewPager.getCurrentItem();
	else
	    i = 0;
	refreshDots(i);
    }

    @Override
    protected void onDetachedFromWindow()
    {
	super.onDetachedFromWindow();
	// Dots drop their images before the bitmaps are recycled, so no view keeps drawing a recycled
	// bitmap.
	for (int i = getChildCount() - 1; i >= 0; i--)
	{
	    this.currentDot = ((ImageView) getChildAt(i));
	    this.currentDot.setImageBitmap(null);
	}
	this.currentDot = null;
	removeAllViews();
	// A null inflater makes the next attach decode the bitmaps again.
	this.inflater = null;
	DeviceUtils.recycleBitmap(this.unselectedBitmap);
	this.unselectedBitmap = null;
	DeviceUtils.recycleBitmap(this.selectedBitmap);
	this.selectedBitmap = null;
    }

}
