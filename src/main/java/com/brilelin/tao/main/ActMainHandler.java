/*
 * Main-thread handler for the main activity: message 5 enables the switch when arg1 is 1 and
 * disables it otherwise, 7 selects tab arg1 with false where touch selection passes true, and 8
 * moves the switch to state arg1.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;

final class ActMainHandler extends Handler {

    final ActMain activity;

    ActMainHandler(ActMain activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.handler == null) {
            return;
        }

        switch (msg.what) {
        case 5: {
            if (msg.arg1 == 1) {
                activity.enableSwitch();
            } else {
                activity.disableSwitch();
            }
            break;
        }
        case 7: {
            activity.selectTab(msg.arg1, false);
            break;
        }
        case 8: {
            if (msg.arg1 != ActMain.switchState) {
                ActMain.switchState = msg.arg1;
                // pendingCheck makes the checked listener skip the change event that this
                // setChecked fires, so syncing does not store or save the state again.
                activity.pendingCheck = true;
                activity.switchCheckBox.setChecked(ActMain.switchState == 1);
            }
            break;
        }
        default:
            break;
        }
    }

}
