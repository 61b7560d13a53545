/*
 * Click handler for ActUserFB whose only action is to dismiss the activity's current dialog.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.view.View.OnClickListener;

final class DismissClickListener implements OnClickListener
{
    final ActUserFB activity;
    
    DismissClickListener(ActUserFB activity) 
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        activity.dismissDialog();
    }
}
