/*
 * Presents a grid of share targets and sends either the selected goods or the app itself to QQ,
 * Qzone, Sina Weibo or WeChat. onCreate reads the launch extras, the shared
 * ShareSettingsStore.settings object and the application's selected goods, then wires up the grid
 * and the social service. The static share methods take this activity and build their text either
 * from the fixed app texts in settings or from the goods templates. They then pass it to the QQ
 * helper or load it into the social service. The static startShare, startShareApp and
 * recordShareAttempt helpers read and update the click counters in that same settings object to
 * decide when the app-share screen opens.
 */
package com.brilelin.tao.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.manage.QApplication;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.vendor.EventTracker;
import com.brilelin.tao.vendor.QqShareHelper;
import com.brilelin.tao.vendor.ShareSettings;
import com.brilelin.tao.vendor.ShareSettingsStore;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享到其它平台
 *
 */
@SuppressWarnings("deprecation")
public class ActShare extends ActCommon implements View.OnClickListener,MainConstants,ShareMenuItems{
	
	/** 分享物品相关的分类 */
	public int category=99;
	/** 该商品在列表中的位置 */
	private int position=0;
	/** 要分享的items组*/
	private PhotoSet shareItems2=null;
	/** 当前配置分享的实例 */
	GoodsItem shareInfo=null;
	/** 记录当前分享是否已经完成 */
	boolean shareFinished=false;
	
	/** 分享控制器 */
	UMSocialService socialService=null;
	/** QQ分享管理器 */
	QqShareHelper shareManager=null;
	/** 平台GridView */
	private GridView platformGrid;
	/** GridView的数据源 */
	private ShareGridAdapter shareAdapter;
	/** 分享的handler */
	Handler handler=null;
	/** 分享的监听器 */
	SocializeListeners.SnsPostListener postListener=null;
	/** 分享授权的监听器 */
	private SocializeListeners.UMAuthListener authListener=null;
	
	/** 当前分享所处于的状态 */
	int state=0;
	
	/** 当前的分享设置 */
	ShareSettings shareConfig=null;
	/** 是否是APP分享模式 */
	boolean appShareMode=false;
	
	/**
	 * The handler exists from construction because shareQq and shareQzone hand it to the QQ helper
	 * they create.
	 */
	public ActShare() {
		super();
		handler=new ShareHandler(this);
	}
	
	/** 标记分享已完成 */
	static void markShareFinished(ActShare share) {
		// This only sets the flag for code holding the activity; nothing in this class reads it.
		share.shareFinished=true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share);
		//获取分享设置和启动参数
		shareConfig=ShareSettingsStore.settings;
		Intent i = getIntent();
		// Missing extras give 0 for category and position, which replaces the field's initial 99.
		category = i.getIntExtra("KEY_CATEGORY", 0);
		position = i.getIntExtra("KEY_POS", 0);
		appShareMode=i.getBooleanExtra("KEY_SHARE_APP", false);
		shareInfo=((QApplication)getApplication()).getSelectedGoods();
		// Goods mode needs the selected goods, because the share methods and buildShareUrl read
		// its fields; app mode works without it. finish() does not stop onCreate, so the else
		// branch is what keeps setup from running on a null item.
		if(appShareMode==false&&shareInfo==null) {
			finish();//商品实例为空，不显示
		}else{
			//按钮，所有模式都有
			Button btnNo=(Button) findViewById(R.id.btn_share_cancel);
			btnNo.setOnClickListener(this);
			// App mode shows the configured title and the QR layout and relabels the cancel
			// button; goods mode keeps the layout defaults.
			if(appShareMode) {//app分享模式
				//标题
				TextView textTitle=(TextView) findViewById(R.id.text_share_title);
				textTitle.setText(shareConfig.appUiTitle);
				//二维码
				LinearLayout layoutQr=(LinearLayout) findViewById(R.id.layout_share_qr);
				layoutQr.setVisibility(View.VISIBLE);
				//拒绝
				btnNo.setText(R.string.str_share_app_refuse);
			}
			//平台Grid
			platformGrid=(GridView) findViewById(R.id.gridview_platform);
			// The adapter reads each row of shareItems as {icon drawable id, label string id}.
			shareAdapter=new ShareGridAdapter(getApplicationContext(), shareItems);
			platformGrid.setAdapter(shareAdapter);
			platformGrid.setOnItemClickListener(new ShareItemClickListener(this));
			//控制实例
			socialService=UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			//结果监听
			postListener=new ShareResultListener(this);
			//授权监听
			authListener=new ShareAuthListener(this);
			// Registering the auth listener lets the service report authorization results to this
			// activity until onDestroy unregisters it.
			socialService.registerListener(authListener);
		}
	}
	
	/** 点击了返回键 */
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Only the app-share prompt logs a declined event; in goods mode back just closes the
		// screen. The cancel button also comes here through onClick.
		if(appShareMode){//记录暂不分享
          EventTracker.trackEvent(getApplicationContext(), "ed_share_app_cancel");
		}
		super.onBackPressed();
	}
	
	/**分享url*/
	private String buildShareUrl(int cType) {
		// Builds the landing link from parts. st carries the channel code that each share method
		// passes (0 Qzone, 1 QQ friend, 2 Sina Weibo, 3 WeChat circle, 4 WeChat friend). The link
		// then ends with either app=1 or the goods id as p, so in goods mode shareInfo must be
		// non-null.
		StringBuilder sb=new StringBuilder(100);
		sb.append("http://api.example/index.php?/appApi/share")
		.append("?st=").append(cType)
		.append("&aid=").append("YOUR_QQ_APP_ID")
		.append("&dv=a");
		if(appShareMode) {
			sb.append("&app=1");
		}else{
			sb.append("&p=").append(shareInfo.goodsId);
		}
		return sb.toString();
	}
	/**填充分享模板*/
	private String fillTemplate(String raw,String def) {
		// Returns def when there is no goods item or no template, or when any of title, price or
		// editor note is empty, so no placeholder is ever filled with missing text. Example:
		// template "<title> only <price>" with title "Mug" and price "9.9" gives "Mug only 9.9".
		if(shareInfo==null||DeviceUtils.isEmpty(raw)||
				DeviceUtils.isEmpty(shareInfo.title)||DeviceUtils.isEmpty(shareInfo.price)||DeviceUtils.isEmpty(shareInfo.editorNote)) {
			return def;
		}
		String rs=raw.replace("<title>", shareInfo.title);
		rs=rs.replace("<price>", shareInfo.price);
		rs=rs.replace("<editor>", shareInfo.editorNote);
		// fromHtml drops tags and decodes entities, so the result is plain text, e.g. "&amp;"
		// becomes "&".
		return Html.fromHtml(rs).toString();
	}
	
	/** 分享到QQ好友 */
	static void shareQq(ActShare share) {
		// The QQ helper is created on first use, shared by the QQ friend and Qzone paths, and
		// released in onDestroy.
		if(share.shareManager==null) {
			share.shareManager=new QqShareHelper(share, share.handler);
		}
		String title;
		String summary;
		String imageUrl;
		String eventId;
		// App mode uses the fixed texts from settings. Goods mode fills the QQ templates and falls
		// back to the goods title and editor note.
		if(share.appShareMode) {
			title=share.shareConfig.appQQTitle;
			summary=share.shareConfig.appQQContent;
			imageUrl=share.shareConfig.appIcoImgUrl;
			eventId="ed_share_app_qq";
		}else{
			title=share.fillTemplate(share.shareConfig.qqTitle, share.shareInfo.title);
			summary=share.fillTemplate(share.shareConfig.qqContent, share.shareInfo.editorNote);
			imageUrl=share.shareInfo.imageUrl;
			eventId="event_id_share_qq";
		}
		EventTracker.trackEvent(share.getApplicationContext(), eventId);
		// The QQ friend link uses channel code 1.
		share.shareManager.shareToQQ(title, summary, share.buildShareUrl(1), imageUrl);
	}
	
	/** 分享到QQ空间 */
	static void shareQzone(ActShare share) {
		if(share.shareManager==null) {
			share.shareManager=new QqShareHelper(share, share.handler);
		}
		String title;
		String summary;
		String content;
		String imageUrl;
		String eventId;
		if(share.appShareMode) {
			title=share.shareConfig.appQQTitle;
			summary=share.shareConfig.appQQContent;
			content=share.shareConfig.appQQComment;
			imageUrl=share.shareConfig.appIcoImgUrl;
			eventId="ed_share_app_qzone";
		}else{
			title=share.fillTemplate(share.shareConfig.qqTitle, share.shareInfo.title);
			summary=share.fillTemplate(share.shareConfig.qqContent, share.shareInfo.editorNote);
			// The empty default means a missing comment template gives an empty comment rather
			// than a goods field.
			content=share.fillTemplate(share.shareConfig.qqComment, "");
			imageUrl=share.shareInfo.imageUrl;
			eventId="event_id_share_qzone";
		}
		EventTracker.trackEvent(share.getApplicationContext(), eventId);
		// The helper takes content before summary, and the Qzone link uses channel code 0.
		share.shareManager.shareToQzone(title, content, summary, share.buildShareUrl(0), imageUrl);
	}
	
	/** 设置新浪微博的分享内容 */
	static void shareSina(ActShare share, Activity activity) {
		// Unlike the QQ paths, this posts nothing itself. It only loads the text, the image and
		// the Sina SSO handler into the social service.
		String text;
		String imageUrl;
		String eventId;
		if(share.appShareMode) {
			text=share.shareConfig.appWeiboContent;
			imageUrl=share.shareConfig.appIcoImgUrl;
			eventId="ed_share_app_weibo_sina";
		}else{
			text=share.fillTemplate(share.shareConfig.weiboContent, share.shareInfo.editorNote);
			imageUrl=share.shareInfo.imageUrl;
			eventId="event_id_share_weibo_sina";
		}
		EventTracker.trackEvent(share.getApplicationContext(), eventId);
		// Weibo takes a single text, so the link with channel code 2 is appended after a comma, as
		// in "note,<link>".
		StringBuilder sb=new StringBuilder(100).append(text).append(",").append(share.buildShareUrl(2));
		share.socialService.setShareContent(sb.toString());
		share.socialService.setShareMedia(new UMImage(activity, imageUrl));
		// onActivityResult later looks up this SSO handler by request code.
		share.socialService.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	/** 设置微信朋友圈的分享内容 */
	static void shareWxCircle(ActShare share, Activity activity) {
		String title;
		String content;
		String imageUrl;
		String eventId;
		if(share.appShareMode) {
			title=share.shareConfig.appWxTitle;
			content=share.shareConfig.appWxContent;
			imageUrl=share.shareConfig.appIcoImgUrl;
			eventId="ed_share_app_wx_circle";
		}else{
			title=share.fillTemplate(share.shareConfig.wxTitle, share.shareInfo.title);
			content=share.fillTemplate(share.shareConfig.wxContent, share.shareInfo.editorNote);
			imageUrl=share.shareInfo.imageUrl;
			eventId="event_id_share_wx_circle";
		}
		EventTracker.trackEvent(share.getApplicationContext(), eventId);
		// The circle content object carries the image and the body. The title and the link
		// (channel code 3) go on the WeChat circle platform config instead.
		CircleShareContent circleContent=new CircleShareContent(new UMImage(activity, imageUrl));
		circleContent.setShareContent(content);
		share.socialService.setShareMedia(circleContent);
		String url=share.buildShareUrl(3);
		share.socialService.getConfig().supportWXCirclePlatform(activity, "YOUR_WX_APP_ID", url).setCircleTitle(title);
	}
	
	/** 设置微信好友的分享内容 */
	static void shareWxFriend(ActShare share, Activity activity) {
		String title;
		String content;
		String imageUrl;
		String eventId;
		if(share.appShareMode) {
			title=share.shareConfig.appWxTitle;
			content=share.shareConfig.appWxContent;
			imageUrl=share.shareConfig.appIcoImgUrl;
			eventId="ed_share_app_wx_friend";
		}else{
			title=share.fillTemplate(share.shareConfig.wxTitle, share.shareInfo.title);
			content=share.fillTemplate(share.shareConfig.wxContent, share.shareInfo.editorNote);
			imageUrl=share.shareInfo.imageUrl;
			eventId="event_id_share_wx_friend";
		}
		EventTracker.trackEvent(share.getApplicationContext(), eventId);
		UMImage image=new UMImage(activity, imageUrl);
		// This follows the same split as the circle path: body and image go in the media object,
		// title and link (channel code 4) on the WeChat platform config.
		WeiXinShareContent wxContent=new WeiXinShareContent(image);
		wxContent.setShareContent(content);
		share.socialService.setShareMedia(wxContent);
		String url=share.buildShareUrl(4);
		share.socialService.getConfig().supportWXPlatform(activity, "YOUR_WX_APP_ID", url).setWXTitle(title);
	}
	
	/**
	 * 启动分享应用
	 * @param activity 当前正在显示的activity
	 * @param always 是否总是分享
	 * @return 返回已经启动成功
	 */
	public final static boolean startShare(ActCommon activity,boolean always) {
		boolean result=false;
		ShareSettings ss=ShareSettingsStore.settings;
		// Unless forced, the prompt is skipped once the app has been shared, and also until the
		// click count reaches the total. Example: a count of 2 with a total of 5 returns false; a
		// count of 5 with a total of 5 goes on.
		if((!always)&&(ss.appAlreadyShared||ss.appClickCount<ss.appClickTotal)) {
			return result;
		}
		// Launching marks the app as shared and saves that, so later unforced calls return false
		// at once.
		if(!ss.appAlreadyShared) {
			ss.appAlreadyShared=true;
			//保存到本地
			ShareSettingsStore.saveClickStats(activity);
		}
		Intent i=new Intent(activity,ActShare.class);
		i.putExtra("KEY_SHARE_APP", true);
		//加上新任务启动标记
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The slide transition is applied right after the launch so that it animates this activity
		// change.
		activity.startActivityRaw(i);
		activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_to_top);
		result=true;
		return result;
	}
	
	/* 显示分享APP @param activity 当前正在显示的activity @return 返回已经启动成功 */
	public final static boolean startShareApp(ActCommon activity) {
		// Returns false without launching if the app was already shared. Otherwise it launches and
		// returns true, but it sets neither the shared flag nor the new-task flag.
		boolean result=true;
		if(ShareSettingsStore.settings.appAlreadyShared) {//已分享
			result=false;
		}else{
			Intent i=new Intent(activity,ActShare.class);
			i.putExtra("KEY_SHARE_APP", true);
			activity.startActivityRaw(i);
			activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_to_top);
		}
		return result;
	}
	
	/** 记录一次分享点击 */
	public final static void recordShareAttempt(Context context) {
		ShareSettings ss=ShareSettingsStore.settings;
		// Clicks are counted and saved only until the app is shared; startShare compares this
		// count with the total.
		if(!ss.appAlreadyShared) {//记录点击
			ss.appClickCount++;
			//保存到本地
			ShareSettingsStore.saveClickStats(context);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_share_cancel://点击了取消
		    onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Fields are cleared and listeners unregistered so this activity drops its references to
		// the service, the QQ helper and the grid.
		super.onDestroy();
		//清除界面关联对象
		shareInfo=null;
		shareItems2=null;
		shareConfig=null;
		if(socialService!=null) {
			if(postListener!=null) {
				socialService.unregisterListener(postListener);
				postListener=null;
			}
			if(authListener!=null) {
				socialService.unregisterListener(authListener);
				authListener=null;
			}
			socialService=null;
		}
		if(shareManager!=null) {
			shareManager.clear();
			shareManager=null;
		}
		platformGrid=null;
		shareAdapter=null;
	}
	
	/** 接收授权结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//交给对应的SSO处理授权回调
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	//====== 弹窗 ====== //
	
	/**
	 * 对话框,初始化
	 * @param id 弹窗标记
	 * @return 当前弹窗对象
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog d=null;
		switch(id) {
		// Dialog id 51 is a progress dialog with the QQ waiting message, shown as soon as it is
		// built; other ids go to the superclass.
		case 51://处理中
			d=new ProgressDialog(this,R.style.progress_dialog);
			((ProgressDialog)d).setMessage(getText(R.string.str_share_waitting_qq));
			((ProgressDialog)d).show();
			break;
		default:
			d=super.onCreateDialog(id);
		}
		return d;
	}
	
	// 内置类
	/**以GridView来显示微博等平台*/
	final class ShareGridAdapter extends BaseAdapter {
		/** 生成View的上下文 */
		private Context context=null;
		/** 平台对应的数据 */
		private int[][] items=null;
		private LayoutInflater inflater = null;
		/**
		 * 以指定的数据构造平台适配器
		 * @param c 上下文
		 * @param items1 数据
		 */
		public ShareGridAdapter(Context c,int[][] items1) {
			this.context=c;
			this.inflater = LayoutInflater.from(this.context);
			this.items=items1;
		}
		/** 获取平台项数量 */
		@Override
		public final int getCount() {
			// The grid gets one cell per row of the platform table.
			return items.length;
		}
		@Override
		public final Object getItem(int position) {
			// The adapter exposes no item objects or ids; getView builds each cell from the table.
			return null;
		}
		@Override
		public final long getItemId(int position) {
			return 0;
		}
		/** 获取一部分的View */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and only their icon and label are set again.
			if(convertView == null) {
				convertView=inflater.inflate(R.layout.i_grid_share, null);
			}
			((ImageView)convertView.findViewById(R.id.image_icon)).setImageResource(items[position][0]);
			((TextView)convertView.findViewById(R.id.text_platform)).setText(items[position][1]);
			return convertView;
		}
	}
	
}
