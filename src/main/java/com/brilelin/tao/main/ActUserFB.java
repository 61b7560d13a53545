/*
 * Runs a feedback screen that takes a message and an optional contact, posts them through
 * SdkManager and reports the outcome in dialogs. onClick checks the input and calls
 * submitFeedback, which keeps one request in flight through the submitting flag. onBaseResponse
 * clears that flag and forwards the result code to the handler as message 201. The static helpers
 * build the done and failed dialogs on the activity's shared dialog.
 */
package com.brilelin.tao.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.api.ApiHelper;
import com.brilelin.tao.api.NetworkRequest;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.f.ResultBase;
import com.brilelin.tao.manage.SdkManager;

/**
 * 意见反馈
 *
 */
public class ActUserFB extends ActCommon implements View.OnClickListener{
	
	/**意见*/
	EditText contentInput=null;
	/**用户联系方式，比如手机号、邮箱等*/
	EditText contactInput=null;
	
	/**是否正在提交*/
	private boolean submitting=false;
	/**处理结果*/
	private Handler handler=null;
	
	/**用户未输入联系方式时，是否不再确认*/
	private boolean contactOptional=true;
	
	/**官方QQ号码*/
	private String qqNumber=null;
	
	public ActUserFB(){
		super();
		// onBaseResponse posts to this handler only while it is non-null.
		handler=new UserFbHandler(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_fb);
        
        TextView title=(TextView) findViewById(R.id.text_title);
        title.setText(R.string.str_feedback);
        
        contentInput=(EditText) findViewById(R.id.edittext_input_content);
        contactInput=(EditText) findViewById(R.id.edittext_input_contact);
        
        Button btnSubmit=(Button) findViewById(R.id.button_submit);
        btnSubmit.setOnClickListener(this);
        
        // The label click copies this same number to the clipboard.
        qqNumber="123456789";
        TextView qText=(TextView) findViewById(R.id.text_qq_label);
        qText.setText(qqNumber);
        qText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        qText.setOnClickListener(this);
    }
    
    @Override
	public void onClick(View v) {
    	switch(v.getId()) {
    	case R.id.button_submit://提交
			String iContent=contentInput.getEditableText().toString();
			String iContact=contactInput.getEditableText().toString();
			// Empty content only shows a warning toast and sends nothing.
			if(DeviceUtils.isEmpty(iContent)) {
				Toast.makeText(getBaseContext(), R.string.str_empty_warnning, Toast.LENGTH_SHORT).show();
			}else if(contactOptional==false&&DeviceUtils.isEmpty(iContact)) {
				//联系方式二次确认
				contactOptional=true;
				// The flag is set before the dialog is shown, so the next submit with an empty
				// contact skips this confirmation and the question is asked only once.
				showNewDialog(false);
				dialog.setContentView(R.layout.dlg_c_user_fb);
				Button btnYes=(Button) dialog.findViewById(R.id.dlg_btn_yes);
				Button btnNo=(Button) dialog.findViewById(R.id.dlg_btn_no);
				btnYes.setOnClickListener(new FocusClickListener(this));
				btnNo.setOnClickListener(new SubmitClickListener(this));
			}else{
			    // The loading dialog appears before the request. A second tap while a request is
			    // pending shows it again, but submitFeedback ignores that call.
			    showLoadingDialog();
				submitFeedback(iContent, iContact);
			}
    		break;
    	case R.id.text_qq_label://QQ号码
    		//复制QQ号码
    		Toast.makeText(getBaseContext(), R.string.str_copy_that, Toast.LENGTH_SHORT).show();
    		DeviceUtils.copyToClipboard(qqNumber, getBaseContext());
    		break;
    	}
	}
    
    /**显示反馈提交完成的对话框*/
    static void showSubmitDoneDialog(ActUserFB fb) {
    	fb.showNewDialog(false);
    	// The done dialog keeps the layout's default texts; the failed dialog reuses this layout
    	// and replaces the title, body and button.
    	fb.dialog.setContentView(R.layout.dlg_n_user_fb);
    	Button btnAction=(Button) fb.dialog.findViewById(R.id.dlg_btn_action);
    	btnAction.setOnClickListener(new BackClickListener(fb));
    }
    
    /**显示反馈提交失败的对话框*/
    static void showSubmitFailedDialog(ActUserFB fb) {
    	fb.showNewDialog(false);
    	fb.dialog.setContentView(R.layout.dlg_n_user_fb);
    	((TextView) fb.dialog.findViewById(R.id.dlg_title_text)).setText(R.string.str_upload_failed);
    	((TextView) fb.dialog.findViewById(R.id.dlg_content_text)).setText(R.string.str_feedback_failed_content);
    	Button btnAction=(Button) fb.dialog.findViewById(R.id.dlg_btn_action);
    	btnAction.setText(R.string.str_i_know);
    	btnAction.setOnClickListener(new DismissClickListener(fb));
    }
    
    /**提交反馈*/
    public final void submitFeedback(String c,String s) {
    	// A call made while a request is pending does nothing; the flag is cleared in
    	// onBaseResponse.
    	if(submitting) {
    		//正在提交，此次不再处理
    	}else{
    		//不是提交中，则提交
    		submitting=true;
    		//后台提交反馈
    		NetworkRequest r=new NetworkRequest(3,
    			ApiHelper.buildFeedbackRequest(c,s),this,0,0);
    		SdkManager.submit(r);
    	}
    }
    
    @Override
	public final void onBaseResponse(ResultBase tr) {
    	// The flag is cleared first, so a new submit is accepted even before the handler reacts. A
    	// null result is sent as code 0 in arg1.
    	submitting=false;
		if(handler!=null) {
			Message m=new Message();
			m.what=201;
			m.arg1=(tr!=null?tr.code:0);
			handler.sendMessage(m);
		}
	}
    
}
