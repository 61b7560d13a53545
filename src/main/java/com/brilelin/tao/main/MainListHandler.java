/*
 * Main-thread handler for the goods list fragment: message 1 reports a failed load, 2 installs a
 * loaded PhotoSet from obj, 3 opens the detail screen for the item at arg1, 4 opens the share
 * screen for it, and 6 opens a banner ad. A forced reload also moves the update time forward and
 * may post message 8 to the main activity's handler to sync its switch.
 */
package com.brilelin.tao.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.QApplication;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.EventTracker;

final class MainListHandler extends Handler {

    final MainListFragment fragment;

    MainListHandler(MainListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Messages arriving after the fragment's handler field is cleared are dropped.
        if (fragment.handler == null) {
            return;
        }

        switch (msg.what) {
        // arg1 carries the position of the tapped banner ad.
        case 6:
            MainListFragment.openAd(fragment, msg.arg1);
            break;
        case 1:
            fragment.loadingLayout.setVisibility(View.GONE);
            PhotoSet goods = fragment.getGoodsList();
            // The reload layout appears only when no sections are held, so an earlier list stays
            // visible after a failed refresh.
            if (goods == null || goods.getSections().size() <= 0) {
                fragment.reloadLayout.setVisibility(View.VISIBLE);
            }

            Toast.makeText(fragment.getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();

            // onRefreshComplete() runs on both the failure and the success path.
            if (fragment.listView != null) {
                fragment.listView.onRefreshComplete();
            }

            break;
        case 2:
            boolean updated = false;
            if (fragment.forceReload) {
                // forceReload is cleared first, so this block runs once for each forced load.
                MainListFragment.clearForceReload(fragment);
                long now = System.currentTimeMillis();
                // When the current time has passed lastSyncTime, the red point hides and the next
                // update time becomes tomorrow's midnight; settings are saved only in that case.
                if (now > fragment.lastSyncTime) {
                    if (fragment.redPointView != null) {
                        fragment.redPointView.setVisibility(View.GONE);
                    }

                    MainListFragment.saveUpdateTime(fragment, DeviceUtils.getTomorrowMidnightMillis());
                    updated = true;
                }

                if (updated) {
                    SettingsStore.saveSettings(fragment.getActivity());
                }

                // The fragment's activity is cast to ActMain, so this path needs the fragment to
                // be hosted there.
                ActMain top = (ActMain) fragment.getActivity();
                Handler mainHandler = top.getHandler();
                if (mainHandler != null && fragment.config != null) {
                    // Network type 1 compares config.showModeWifi and type 2 compares config.showModeGprs
                    // against lastSwitchState. Any other type leaves diff false. Type 1 always
                    // calls applySortSettings; type 2 calls it only when the stored value is 0.
                    byte newState = DeviceUtils.getNetworkType(top);
                    boolean diff = false;
                    if (1 == newState) {
                        fragment.applySortSettings();
                        diff = fragment.config.showModeWifi != fragment.lastSwitchState;
                        if (diff) {
                            fragment.lastSwitchState = fragment.config.showModeWifi;
                        }
                    } else if (2 == newState) {
                        diff = fragment.config.showModeGprs != fragment.lastSwitchState;
                        if (diff) {
                            fragment.lastSwitchState = fragment.config.showModeGprs;
                        }
                        if (fragment.lastSwitchState == 0) {
                            fragment.applySortSettings();
                        }
                    }

                    // Message 8 carries the new state in arg1, and ActMainHandler moves the switch
                    // to it without the listener saving again.
                    if (diff) {
                        Message updateMsg = new Message();
                        updateMsg.what = 8;
                        updateMsg.arg1 = fragment.lastSwitchState;
                        mainHandler.sendMessage(updateMsg);
                    }
                }
            }

            fragment.reloadLayout.setVisibility(View.GONE);
            fragment.loadingLayout.setVisibility(View.GONE);

            if (fragment.listView != null) {
                fragment.listView.onRefreshComplete();
            }

            PhotoSet oset = (PhotoSet) msg.obj;
            if (oset != null) {
                PhotoSet set = fragment.getGoodsList();
                if (set != null) {
                    // The adapter is detached and its images cleared before the set is reset, so
                    // the list does not read from the set while its contents are replaced.
                    fragment.goodsListView.setAdapter(null);
                    fragment.adapter.clearImages();
                    fragment.adPagerAdapter.showDefaultImages();
                    // Sections, pending sections, title and photos move from oset into the
                    // fragment's set, then oset's three lists are cleared so those items are held
                    // only by the fragment's set.
                    set.reset(false);
                    set.getSections().addAll(oset.getSections());
                    set.getPendingSections().addAll(oset.getPendingSections());
                    set.title = oset.title;
                    set.getPhotos().addAll(oset.getPhotos());
                    oset.getSections().clear();
                    oset.getPendingSections().clear();
                    oset.getPhotos().clear();
                }

                set = fragment.getGoodsList();
                if (set != null) {
                    MainListFragment.bindPhotoSet(fragment, set);
                }

                fragment.goodsListView.setAdapter(fragment.adapter);
                fragment.adapter.notifyDataSetChanged();
                fragment.shouldRefresh();

                // The loaded set's subtitle is kept as cachedUrl and later passed to the detail
                // screen as KEY_COMMON_JS.
                fragment.cachedUrl = oset.subtitle;
            }

            break;
        case 3: {
            // arg1 is the adapter position; a position with no item ends handling without opening
            // anything.
            GoodsItem item = fragment.adapter.getGoodsItem(msg.arg1);
            if (item == null) {
                return;
            }

            // The item travels through QApplication.setSelectedGoods, not as an intent extra.
            QApplication app = (QApplication) fragment.getActivity().getApplication();
            app.setSelectedGoods(item);

            Intent intent = new Intent(fragment.getActivity(), ActGoodsDetail.class);
            if (!DeviceUtils.isEmpty(fragment.cachedUrl)) {
                intent.putExtra("KEY_COMMON_JS", fragment.cachedUrl);
            }

            fragment.startActivity(intent);

            // A click event p10001 carrying the item's id is reported after the detail screen is
            // started.
            fragment.reportClick("p10001", String.valueOf(item.goodsId));

            break;
        }
        case 4: {
            // The share event is tracked before the item lookup, so it is counted even when no
            // item exists at arg1.
            EventTracker.trackEvent(fragment.getActivity(), "event_id_share_main");

            GoodsItem item = fragment.adapter.getGoodsItem(msg.arg1);
            if (item == null) {
                return;
            }

            QApplication app = (QApplication) fragment.getActivity().getApplication();
            app.setSelectedGoods(item);

            Intent intent = new Intent(fragment.getActivity(), ActShare.class);
            fragment.startActivity(intent);
            // The share screen slides in from the bottom while this one slides out to the top.
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_to_top);

            break;
        }
        default:
            break;
        }
    }

}
