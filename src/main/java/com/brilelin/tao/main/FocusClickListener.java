/*
 * Click handler for ActUserFB that closes the current dialog and then gives input focus to the
 * activity's contact field, so the user can type a contact right away.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.view.View.OnClickListener;

final class FocusClickListener implements OnClickListener
{
    final ActUserFB activity;
    
    FocusClickListener(ActUserFB activity)
    {
        this.activity = activity;
    }
    
    @Override 
    public final void onClick(View v) 
    {
        // 取消对话框
        activity.dismissDialog();
        // 定位到联系方式输入框
        activity.contactInput.requestFocus();
    }
}
