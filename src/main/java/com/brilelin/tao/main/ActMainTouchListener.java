/*
 * On release or cancel, forces a tab check box checked and selects the tab matching the view id;
 * the return value is the box's checked state, so a checked box consumes the touch.
 */
package com.brilelin.tao.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

final class ActMainTouchListener implements View.OnTouchListener {

    final ActMain activity;

    ActMainTouchListener(ActMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CheckBox box = (CheckBox) v;
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            box.setChecked(true);
            activity.selectTab(v.getId(), true);
            break;
        }
        }
        return box.isChecked();
    }

}
