/*
 * Gallery whose flings move a single item, replacing the stock fling with one directional key
 * press.
 */
package com.brilelin.tao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PictureGallery extends Gallery
{
    public PictureGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    private float lastTouchX = 0.0F;
    private boolean flinging = false;
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	// A rightward swipe moves to the previous item, a leftward one to the next.
    	onKeyDown((e2.getX() > e1.getX())?KeyEvent.KEYCODE_DPAD_LEFT:KeyEvent.KEYCODE_DPAD_RIGHT, null);
    	return true;
    }
}
