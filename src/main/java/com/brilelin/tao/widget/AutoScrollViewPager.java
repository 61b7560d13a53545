/*
 * Extends ViewPager with timed page advancing: startAutoScroll posts a delayed message to
 * ScrollHandler, whose handleMessage calls scrollToNext and reposts itself, so pages keep
 * advancing until stopAutoScroll removes the pending message. Touches pause the cycle and release
 * resumes it, while dispatchTouchEvent decides whether an enclosing scrolling parent may take a
 * drag. Construction swaps in a FixedSpeedScroller by reflection.
 */
package com.brilelin.tao.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager
{
    private static final int SCROLL_WHAT = 0;
    private long interval = 1500L;
    private int direction = 1;
    private boolean loop = true;
    private boolean stopOnTouch = true;
    private Handler scrollHandler;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean smoothScroll = true;
    private boolean autoScrolling = false;
    private boolean pausedByTouch = false;
    private float downX;
    private float downY;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private FixedSpeedScroller scroller = null;
    private boolean touching = false;

    public AutoScrollViewPager(Context context)
    {
	super(context);
	initScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	initScroller();
    }

    private void initScroller()
    {
	// Built without a Looper argument, so advances run on the thread that constructs the view.
	this.scrollHandler = new ScrollHandler();
	// Swap ViewPager's internal scroller for one whose scroll duration can be scaled
	try
	{
	    Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
	    scrollerField.setAccessible(true);
	    Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
	    interpolatorField.setAccessible(true);
	    this.scroller = new FixedSpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));
	    scrollerField.set(this, this.scroller);
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    public final void startAutoScroll()
    {
	this.autoScrolling = true;
	scheduleNext(this.interval);
    }

    public final void stopAutoScroll()
    {
	this.autoScrolling = false;
	this.scrollHandler.removeMessages(0);
    }

    private void scheduleNext(long delay)
    {
	// Removing first keeps at most one advance pending, so repeated starts do not speed up paging.
	this.scrollHandler.removeMessages(0);
	this.scrollHandler.sendEmptyMessageDelayed(0, delay);
    }

    public final void scrollToNext()
    {
	PagerAdapter adapter = getAdapter();
	int currentItem = getCurrentItem();
	if (adapter != null)
	{
	    int count = adapter.getCount();
	    if (count > 1)
	    {
		int next;
		// A direction of 0 steps backward; any other value steps forward.
		if (this.direction == 0)
		    next = currentItem - 1;
		else
		    next = currentItem + 1;
		// Example, 4 pages, forward from page 3: next is 4, equal to count, so with loop on the
		// pager jumps to page 0, and with loop off it stays.
		if (next < 0)
		{
		    if (this.loop)
			setCurrentItem(count - 1, this.smoothScroll);
		} else if (next == count)
		{
		    if (this.loop)
			setCurrentItem(0, this.smoothScroll);
		} else
		{
		    setCurrentItem(next, true);
		}
	    }
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	int action = event.getAction();
	// Raw codes: 0 down and 2 move mark a touch, 1 up and 3 cancel end it; other actions leave the
	// flag as is.
	if (action == 0 || action == 2)
	    this.touching = true;
	else if (action == 1 || action == 3)
	    this.touching = false;

	// Pause auto scrolling while the user touches the pager, resume afterwards
	if (this.stopOnTouch)
	{
	    if (this.touching)
	    {
		if (this.autoScrolling)
		{
		    // Lets release resume only scrolling this touch paused; resuming waits a full
		    // interval.
		    this.pausedByTouch = true;
		    stopAutoScroll();
		}
	    } else if (this.pausedByTouch)
	    {
		this.pausedByTouch = false;
		startAutoScroll();
	    }
	}
	return super.onTouchEvent(event);
    }

    public final void setInterval()
    {
	// Replaces the 1500 ms default; an already pending advance keeps its old delay.
	this.interval = 5000L;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
	// Keep the parent from intercepting mostly horizontal drags
	switch (ev.getAction())
	{
	case 0:
	    this.downX = ev.getX();
	    this.downY = ev.getY();
	    getParent().requestDisallowInterceptTouchEvent(true);
	    break;
	case 1:
	case 3:
	    getParent().requestDisallowInterceptTouchEvent(false);
	    break;
	case 2:
	    // Example: moving 30 px sideways and 10 down keeps the parent out; 10 sideways and 30 down
	    // lets a vertical scroller take over.
	    if ((Math.abs(ev.getX() - this.downX)) > Math.abs((ev.getY() - this.downY)))
	    {
		getParent().requestDisallowInterceptTouchEvent(true);
		break;
	    }
	    getParent().requestDisallowInterceptTouchEvent(false);
	}
	return super.dispatchTouchEvent(ev);
    }

    private final class ScrollHandler extends Handler
    {

	@Override
	public final void handleMessage(Message msg)
	{
	    super.handleMessage(msg);
	    switch (msg.what)
	    {
	    case SCROLL_WHAT:
		scrollToNext();
		scheduleNext(interval);
	    }
	}
    }
}
