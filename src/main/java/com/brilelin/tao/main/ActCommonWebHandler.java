/*
 * Main-thread handler for the common web activity; message 1, posted by the web client on a load
 * error, makes the error layout visible, and other codes are ignored.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ActCommonWebHandler extends Handler {

    final ActCommonWeb activity;

    ActCommonWebHandler(ActCommonWeb activity) {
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
