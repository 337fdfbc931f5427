/*
 * Dialog that shows one notice from intent extras: title, description, createTime, pic, url and
 * type. Type 1 leaves only the cancel button. The ok button opens NoticeDetailActivity for the url
 * when there is a real link, otherwise it just closes.
 */
package com.vellator.quchuan.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolDate;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeActivity extends BaseActivity {
	private ImageView pic;
	private TextView ok,cancel;
	private LinearLayout xianLayout;

	private String url;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_dialog);
		pic = (ImageView) findViewById(R.id.img_notice);
		xianLayout = (LinearLayout) findViewById(R.id.linear_xian);
		cancel = (TextView) findViewById(R.id.txt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticeActivity.this.finish();
			}
		});
		ok = (TextView) findViewById(R.id.txt_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both an empty value and the literal text "null" count as having no link. In
				// either case the dialog only closes.
				if (!TextUtils.isEmpty(url) && !(url.equals("null"))) {
					Intent intent2 = new Intent(NoticeActivity.this,
							NoticeDetailActivity.class);
					intent2.putExtra("url", url);
					startActivity(intent2);
					NoticeActivity.this.finish();
				}else{
					NoticeActivity.this.finish();
				}
				
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("title");
			String description = intent.getStringExtra("description");
			// createTime defaults to 0 when absent, and that 0 is still formatted by
			// ToolDate.getDate3.
			long createTime = intent.getLongExtra("createTime", 0);
			String picString = intent.getStringExtra("pic");
			url = intent.getStringExtra("url");
			// A missing "type" defaults to 1, which gives the single-button layout.
			int type = intent.getIntExtra("type", 1);

			((TextView) findViewById(R.id.txt_title)).setText(title);
			((TextView) findViewById(R.id.txt_des)).setText(description);
			((TextView) findViewById(R.id.txt_time)).setText(ToolDate
					.getDate3(createTime));

		if (type == 1) {
			ok.setVisibility(View.GONE);
			xianLayout.setVisibility(View.GONE);
			// Cancel gets a different background because it becomes the only button in the row.
			cancel.setBackgroundResource(R.drawable.dialog_button_c);
		}

		// The picture follows the same empty-or-"null" rule. A real URL is loaded by ImageLoader
		// with QcAppliction.options2, otherwise the image view is removed from the layout.
		if (!TextUtils.isEmpty(picString) && !(picString.equals("null"))) {
			ImageLoader.getInstance().displayImage(picString, pic,
					QcAppliction.options2);
		} else {
			pic.setVisibility(View.GONE);
		}
		}
	}
}
