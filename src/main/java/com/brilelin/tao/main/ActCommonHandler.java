/*
 * Main-thread handler for the common activity: message 100 closes the app by finishing every
 * activity in the stack, destroying the SDK manager and finishing this activity, while message 101
 * shows a long save-failed toast; other codes are ignored.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.manage.ActivityStack;
import com.brilelin.tao.manage.SdkManager;

final class ActCommonHandler extends Handler {

    final ActCommon activity;

    ActCommonHandler(ActCommon activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Every message is dropped once the activity's static handler field is cleared.
        if (ActCommon.messageHandler == null) {
            return;
        }

        switch (msg.what) {
        case 100: /** 关闭应用 */
            ActivityStack.getInstance();
            ActivityStack.finishAll();
            SdkManager.destroy();
            activity.finish();
            break;
        case 101: /** 保存失败 */
            Toast.makeText(activity.getBaseContext(), R.string.str_save_failed_warning, Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

}
