/*
 * A tap-to-toggle image view: each finger lift flips switchedOn, shows the matching one of two
 * drawable bitmaps and passes the new state to the registered OnSwitchListener. The bitmaps are
 * decoded in the constructor, recycled on detach and decoded again on the next attach, where the
 * current state is reapplied.
 */
package com.brilelin.tao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;

public class SwitcherView extends ImageView
{
    private Bitmap onBitmap = null;
    private Bitmap offBitmap = null;
    private Context context = null;
    private boolean switchedOn;
    private Paint paint = new Paint();
    private OnSwitchListener listener;
    
    public SwitcherView(Context context)
    {
        this(context, null);
    }
    
    public SwitcherView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public SwitcherView(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);
	
	this.paint.setAntiAlias(true);
	this.paint.setColor(-1);
	
	this.context = context;
	
	if (onBitmap == null)
        {
            onBitmap = DeviceUtils.decodeRawResource(this.context, R.drawable.ic_switch_big_img);
        }
	
	if (offBitmap == null)
        {
            offBitmap = DeviceUtils.decodeRawResource(this.context, R.drawable.ic_switch_list_img);
        }
	
	// Starts in the off state, showing offBitmap.
	setSwitchedOn(false);
    }
    
    @Override
    protected void onAttachedToWindow()
    {
	super.onAttachedToWindow();
	// A detach recycled both bitmaps, so a later attach decodes them again.
	if (this.onBitmap == null)
	{
	    this.onBitmap = DeviceUtils.decodeRawResource(getContext(), R.drawable.ic_switch_big_img);
	    this.offBitmap = DeviceUtils.decodeRawResource(getContext(), R.drawable.ic_switch_list_img);
	    // Reapplying the state puts the freshly decoded bitmap into the view; checking only
	    // onBitmap works because detach nulls both together.
	    setSwitchedOn(this.switchedOn);
	}
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
	super.onDetachedFromWindow();
	
	// Bitmaps recycled here are decoded again by a later attach.
	if (this.onBitmap != null)
	{
	    if (!this.onBitmap.isRecycled())
		this.onBitmap.recycle();
	    this.onBitmap = null;
	}
	
	if (this.offBitmap != null)
	{
	    if (!this.offBitmap.isRecycled())
		this.offBitmap.recycle();
	    this.offBitmap = null;
	}
	
	this.paint = null;
	this.context = null;
	// The listener is dropped too, so after a reattach no switch is reported until setListener is
	// called again.
	this.listener = null;
    }
    
    public final void setSwitchedOn(boolean on)
    {
	this.switchedOn = on;
	if (this.switchedOn)
	{
	    setImageBitmap(this.onBitmap);
	}
	else
	{
	    setImageBitmap(this.offBitmap);
	}
	// postInvalidate schedules the redraw through the message queue, so this can be called from a
	// non-UI thread.
	postInvalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	switch (event.getAction())
	{
	case MotionEvent.ACTION_UP:
	    // Toggling on the finger lift means one tap flips the state once, and the listener
	    // receives the new value.
	    setSwitchedOn(!this.switchedOn);
	    if (this.listener != null)
	    {
		this.listener.onSwitched(this.switchedOn);
	    }
	    break;
	default:
	    break;
	}
	// Returning true for every action, including down, is what lets the view receive the later up
	// event.
	return true;
    }
    
    public final void setListener(OnSwitchListener listener)
    {
	this.listener = listener;
    }
    
    public abstract interface OnSwitchListener
    {
	public abstract void onSwitched(boolean on);
    }
}
