/*
 * Handles feedback results for ActUserFB. Message 201 closes the loading dialog, then shows the
 * success dialog when arg1 is 100 and the failure dialog otherwise. Other messages only reach the
 * base handler.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;

final class UserFbHandler extends Handler 
{
    final ActUserFB activity;
    
    UserFbHandler(ActUserFB activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) 
    {
        switch (msg.what)
        {
            case 201: // 反馈
                activity.dismissDialog(); // 取消对话框
                
                final int nResult = msg.arg1; // 处理结果
                // 提交成功
                if (nResult == 100)
                {
                    ActUserFB.showSubmitDoneDialog(activity);
                }
                // 提交失败
                else
                {
                    ActUserFB.showSubmitFailedDialog(activity);
                }
                
                break;
            default:
                break;
        }
        
        // Runs after every message, including 201.
        super.handleMessage(msg);
    }
}
