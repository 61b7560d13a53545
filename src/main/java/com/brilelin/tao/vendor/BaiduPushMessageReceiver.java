package com.brilelin.tao.vendor;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.settings.SettingsStore;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends FrontiaPushMessageReceiver {
    // Push消息处理receiver：
	// onBind处理绑定结果；
	// onMessage接收透传消息；
	// onSetTags、onDelTags、onListTags是tag相关操作的回调；
	// onNotificationClicked在通知被点击时回调。
    public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

    final String[] CHANNELS = { 
    		"Channel_91", "Channel_360", "anzhi", "anzhuo",
    		"baidu", "huawei", "other", "wandoujia",
    		"xiaomi", "Channel_test" 
    };
    /**
     * 绑定结果回调。绑定成功且当前版本的tag尚未设置时，设置版本、分组和设备tag。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
    	// Tags are set only after a successful bind; any other error code leaves the stored tags
    	// as they are.
    	if(errorCode == 0) {
    		AppSettings settings = SdkManager.settings;
    		if(settings != null) {
				// The trailing comma keeps "ver_1," from matching a stored "ver_12,..." tag, so
				// tags are rewritten whenever versionCode differs from the saved one.
				if (DeviceUtils.isEmpty(settings.pushTag)
						|| !settings.pushTag.contains("ver_" + DeviceUtils.versionCode + ",")) {
					
					// pendingPushTag holds the pending tag string until onListTags saves it as
					// pushTag. Example: versionCode 3 at minute 41 gives "ver_3,group_41,<channel>";
					// the group is always 0 to 59.
					settings.pendingPushTag = 
							"ver_" + DeviceUtils.versionCode + ","
							+ "group_" + Calendar.getInstance().get(Calendar.MINUTE) + ","
							+ DeviceUtils.umengChannel;
					
					// The result arrives in onSetTags, which continues the update.
					PushManager.setTags(context, DeviceUtils.splitCommas(settings.pendingPushTag));
				}
    		}
    	}
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // Malformed JSON is only printed; the message is otherwise ignored.
        if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
	            if (!customJson.isNull("mykey")) {
	                customJson.getString("mykey");
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        // Malformed JSON is only printed; the click is otherwise ignored.
        if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Continues only when no tag failed and a tag string from onBind is still pending; a null
     * failTags list also stops here, and errorCode is not checked.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String reqid) {
        AppSettings settings = SdkManager.settings;
        if (failTags != null && failTags.size() <= 0 && settings != null) {
			if(!DeviceUtils.isEmpty(settings.pendingPushTag)) {
				PushManager.listTags(context);
			}
        }
    }

    /**
     * Last step of the tag update: stores the pending string as pushTag, persists it, then deletes
     * every listed tag not in it.
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String reqid) {
        AppSettings settings = SdkManager.settings;
		if (tags != null && settings != null) {
			if(!DeviceUtils.isEmpty(settings.pendingPushTag)) {
				settings.pushTag = settings.pendingPushTag;
				SettingsStore.saveSettings(context);
				
				// 删除除新设置之外的旧tag
				tags.removeAll(DeviceUtils.splitCommas(settings.pendingPushTag));
				// tags is changed in place by removeAll; each remaining old tag is deleted with
				// its own request.
				for (String tag : tags) {
	            	PushManager.delTags(context, DeviceUtils.splitCommas(tag));
				}
				// Clearing pendingPushTag marks the update done, so a later onSetTags will not list
				// tags again.
				settings.pendingPushTag = null;
			} else {
				return;
			}
		}
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String reqid) {
    }

    /**
     * 接收绑定解除结果返回
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            接口返回值，0 - 成功
     * @param requestId
     *            向服务端发起的请求id
     */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}
}
