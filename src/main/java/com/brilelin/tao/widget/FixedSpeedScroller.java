/*
 * Scroller that scales every requested scroll duration by durationScale, truncating to an int; at
 * the initial 1.0, a 250 ms request stays 250 ms.
 */
package com.brilelin.tao.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedSpeedScroller extends Scroller
{
	private double durationScale = 1.0;

	public FixedSpeedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, (int)(duration * this.durationScale));
	}
}
