/*
 * Collects an error report for one product and sends it to the server. The product id arrives as
 * the KEY_PID intent extra, and optional tag buttons are built from a comma-separated settings
 * string. A submit click checks the text before submitReport queues a NetworkRequest through
 * SdkManager. onGoodsReportResponse clears the in-flight flag and forwards the result code to the
 * handler, and two dialog methods build the success and failure prompts.
 */
package com.brilelin.tao.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.api.ApiHelper;
import com.brilelin.tao.api.NetworkRequest;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.f.ResultBase;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.settings.SettingsStore;

import java.util.List;

public class ActGoodsReport extends ActCommon implements View.OnClickListener
{
	int productId;
	EditText contentInput = null;
	EditText contactInput = null;
	private LinearLayout tagsLayout;
	/**
	 * True while a request is in flight; it blocks duplicate submits until onGoodsReportResponse
	 * clears it.
	 */
	private boolean submitting = false;
	private Handler handler = null;
	/**
	 * When false, an empty contact field triggers one confirmation dialog before submitting;
	 * showing that dialog sets this to true.
	 */
	private boolean confirmShown = true;
	private String qqNumber = null;

	public ActGoodsReport()
	{
		handler = new ActGoodsReportHandler(this);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_goods_report);

		Intent intent = this.getIntent();
		// Defaults to 0 when the extra is missing.
		productId = intent.getIntExtra("KEY_PID", 0);

		((TextView) findViewById(R.id.text_title)).setText(R.string.str_goods_report_title);

		contentInput = (EditText) findViewById(R.id.edittext_input_content);
		contactInput = (EditText) findViewById(R.id.edittext_input_contact);

		((Button) findViewById(R.id.button_submit)).setOnClickListener(this);

		qqNumber = "123456789";
		TextView qqText = (TextView) findViewById(R.id.text_qq_label);
		qqText.setText(qqNumber);
		qqText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Tapping the underlined label copies qqNumber to the clipboard in onClick.
		qqText.setOnClickListener(this);

		tagsLayout = (LinearLayout) findViewById(R.id.layout_tags);
		if (DeviceUtils.isEmpty(SettingsStore.settings.goodsReportTexts))
		{
			tagsLayout.setVisibility(View.GONE);
		}
		else
		{
			List<String> tagList = DeviceUtils.splitCommas(SettingsStore.settings.goodsReportTexts);

			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout tempTagsRow = null;
			String tagName = null;
			View tagContainView = null;

			// Two tags per row, rounded up: 5 tags give 3 rows, and the last row holds only index
			// 4.
			int tagRowCount = tagList.size() % 2 == 0 ? tagList.size() / 2 : tagList.size() / 2 + 1;
			LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams lpColumn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpColumn.weight = 1.0f;
			LinearLayout.LayoutParams lpMargin = new LinearLayout.LayoutParams(5, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams lpVMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
			ActGoodsReportTagClickListener listener = new ActGoodsReportTagClickListener(this);
			for (int z = 0; z < tagRowCount; z++)
			{
				tempTagsRow = new LinearLayout(this);
				tempTagsRow.setGravity(Gravity.CENTER);
				tempTagsRow.setLayoutParams(lpRow);
				tagsLayout.addView(tempTagsRow);
				for (int j = 0; j < 2; j++)
				{
					final int index = z * 2 + j;
					// Ends an odd last row after its single tag.
					if (index >= tagList.size())
					{
						break;
					}

					tagName = tagList.get(index);
					tagContainView = inflater.inflate(R.layout.i_grid_goods_report, null);
					// The tag text is stored on the view itself, and one listener instance serves
					// every tag view.
					tagContainView.setTag(tagName);
					tagContainView.setLayoutParams(lpColumn);
					tagContainView.setOnClickListener(listener);

					tempTagsRow.addView(tagContainView);

					TextView tagText = (TextView) tagContainView.findViewById(R.id.text_report_tag);
					tagText.setText(tagName);

					// A 5px spacer follows the first column of each row, even when no second tag
					// comes after it.
					if (j <= 0)
					{
						LinearLayout blank = new LinearLayout(this);
						blank.setLayoutParams(lpMargin);
						tempTagsRow.addView(blank);
					}
				}

				// Vertical 5px spacers go only between rows, so 3 rows get 2 spacers.
				if (z < (tagRowCount - 1))
				{
					LinearLayout blank = new LinearLayout(this);
					blank.setLayoutParams(lpVMargin);
					tagsLayout.addView(blank);
				}
			}
		}
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_submit:
			{
				String desc = this.contentInput.getEditableText().toString();
				String contact = this.contactInput.getEditableText().toString();

				if (DeviceUtils.isEmpty(desc))
				{
					Toast.makeText(getBaseContext(), R.string.str_empty_warnning, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Submits when the flag is set or a contact was entered. Otherwise it asks
					// once through a dialog whose yes and no buttons get their own listeners.
					if (confirmShown || !DeviceUtils.isEmpty(contact))
					{
						this.showLoadingDialog();
						this.submitReport(productId, desc, contact);
					}
					else
					{
						confirmShown = true;

						this.showNewDialog(false);
						dialog.setContentView(R.layout.dlg_c_user_fb);

						Button btnNo = (Button) dialog.findViewById(R.id.dlg_btn_no);
						Button okButton = (Button) dialog.findViewById(R.id.dlg_btn_yes);

						okButton.setOnClickListener(new ActGoodsReportFocusClickListener(this));
						btnNo.setOnClickListener(new ActGoodsReportSubmitClickListener(this));
					}
				}

				return;
			}
			case R.id.text_qq_label:
			{
				Toast.makeText(getBaseContext(), R.string.str_copy_that, Toast.LENGTH_SHORT).show();
				DeviceUtils.copyToClipboard(this.qqNumber, getBaseContext());
				return;
			}
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses any dialog still open so it does not outlive the activity.
		this.dismissDialog();
		this.qqNumber = null;
	}

	void showReportSuccessDialog()
	{
		this.showNewDialog(false);
		dialog.setContentView(R.layout.dlg_n_user_fb);
		((Button) dialog.findViewById(R.id.dlg_btn_action)).setOnClickListener(new ActGoodsReportBackClickListener(this));
	}

	void showReportFailedDialog()
	{
		this.showNewDialog(false);
		// Reuses the success layout and replaces its title, body and button text.
		dialog.setContentView(R.layout.dlg_n_user_fb);
		((TextView) dialog.findViewById(R.id.dlg_title_text)).setText(R.string.str_upload_failed);
		((TextView) dialog.findViewById(R.id.dlg_content_text)).setText(R.string.str_feedback_failed_content);
		Button actionButton = (Button) dialog.findViewById(R.id.dlg_btn_action);
		actionButton.setText(R.string.str_i_know);
		actionButton.setOnClickListener(new ActGoodsReportClickListener(this));
	}

	public final void submitReport(long productId, String desc, String cantact)
	{
		if (!submitting)
		{
			submitting = true;
			// productId is widened to long, and this activity is passed along with the built
			// request body.
			SdkManager.submit(new NetworkRequest(5, ApiHelper.buildGoodsErrorRequest(productId, desc, cantact), this, 0, 0));
		}
	}

	@Override
	public final void onGoodsReportResponse(ResultBase result)
	{
		this.submitting = false;
		if (this.handler != null)
		{
			Message msg = new Message();
			msg.what = 201;
			// A null result is forwarded as code 0 in arg1, with what set to 201, so the handler
			// gets one message per response.
			msg.arg1 = result == null ? 0 : result.code;
			this.handler.sendMessage(msg);
		}
	}
}
