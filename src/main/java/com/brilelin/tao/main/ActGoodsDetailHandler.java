/*
 * Main-thread handler for the goods detail activity; message 1, posted by its web client on a load
 * error, shows the error layout, and other codes are ignored.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ActGoodsDetailHandler extends Handler {

    final ActGoodsDetail activity;

    ActGoodsDetailHandler(ActGoodsDetail activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Messages arriving after the handler field is cleared are dropped.
        if (activity.handler == null) {
            return;
        }

        switch (msg.what) {
        case 1: {
            activity.errorLayout.setVisibility(View.VISIBLE);
            break;
        }
        default: {
            break;
        }
        }
    }

}
