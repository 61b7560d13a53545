/*
 * Shows the about screen: sets the layout and title, then fills the text_kefu view from the
 * str_kefu_qq format string with a fixed argument.
 */
package com.brilelin.tao.main;

import android.os.Bundle;
import android.widget.TextView;

import com.brilelin.tao.R;

public class ActAboutUs extends ActCommon {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.act_about_us);
		TextView title = (TextView)this.findViewById(R.id.text_title);
		title.setText(R.string.str_about_us);
		
		TextView kefu = (TextView)this.findViewById(R.id.text_kefu);
    	kefu.setText(this.getString(R.string.str_kefu_qq, "10001"));
	}
}
