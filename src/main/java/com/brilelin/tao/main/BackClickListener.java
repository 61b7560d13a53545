/*
 * Click handler for ActUserFB that dismisses the current dialog and then runs the activity's
 * back-press handling, in that order.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.view.View.OnClickListener;

final class BackClickListener implements OnClickListener
{
    final ActUserFB activity;
    
    BackClickListener(ActUserFB activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        activity.dismissDialog();
        activity.onBackPressed();
    }
}
