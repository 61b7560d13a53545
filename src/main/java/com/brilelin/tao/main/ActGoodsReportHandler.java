/*
 * Applies a report submission result on the main thread: message 201 dismisses the loading dialog,
 * then shows the success dialog when arg1 is 100 or the failure dialog for any other value.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;

final class ActGoodsReportHandler extends Handler {

    final ActGoodsReport activity;

    ActGoodsReportHandler(ActGoodsReport activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 201:
            activity.dismissDialog();
            if (msg.arg1 == 100) {
                activity.showReportSuccessDialog();
            } else {
                activity.showReportFailedDialog();
            }
            break;
        default:
            break;
        }

        super.handleMessage(msg);
    }

}
