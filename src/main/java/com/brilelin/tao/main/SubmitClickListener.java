/*
 * Submits feedback for ActUserFB: closes any dialog, reads the content and contact fields as plain
 * strings, shows the loading dialog and hands both strings to submitFeedback.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.view.View.OnClickListener;

final class SubmitClickListener implements OnClickListener
{
    final ActUserFB activity;
    
    SubmitClickListener(ActUserFB activity)
    {
        this.activity = activity;
    }
    
    @Override 
    public final void onClick(View v) 
    {
        // 取消对话框
        activity.dismissDialog(); 
        // 反馈及联系方式
        final String content = activity.contentInput.getEditableText().toString();
        // Both fields are read before the loading dialog appears.
        final String contact = activity.contactInput.getEditableText().toString();
        // 显示对话框
        activity.showLoadingDialog(); 
        // 反馈提交
        activity.submitFeedback(content, contact);
    }
}
