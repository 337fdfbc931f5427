/*
 * Shows a prompt after a red packet could not be picked, with text chosen from the launching
 * intent's extras. Its close area just finishes the activity. The task button opens the
 * JYOfferWall offer wall and then finishes.
 */
package com.vellator.quchuan.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.jy.func.JYOfferWall;

public class HBao2Activity extends BaseActivity implements View.OnClickListener {

	private int status;
	private Button doTask;
	private TextView txtTextView;
	private boolean isAboutTask = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_h_bao2);
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, status falls back to 3003, the same code HBaoActivity gets
			// for "conditions not met". That code leaves the layout's own text in place.
			status = intent.getIntExtra("status", 3003);  
			isAboutTask = intent.getBooleanExtra("isAboutTask", false);
		}
		initView();
	}

	private void initView() {
		LinearLayout linear_close = (LinearLayout) findViewById(R.id.linear_close);
		linear_close.setOnClickListener(this);
		
		doTask = (Button) findViewById(R.id.btn_dotask);
		doTask.setOnClickListener(this);

		txtTextView = (TextView) findViewById(R.id.txt_qhb_ts);
		// isAboutTask wins over status, so a caller that sets both gets the "no task done today"
		// text.
		if (isAboutTask) {
			txtTextView.setText("你今天还没有做任务呦！赶快挑一个任务吧~");
		} else if (status == 3002) {
			txtTextView.setText("你已经抢过红包了！");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_close:
			HBao2Activity.this.finish();
			break;
		case R.id.btn_dotask:
			// The offer wall is opened first and this screen is finished straight after, so going
			// back from the offer wall skips this prompt.
			JYOfferWall.getInstance(HBao2Activity.this).showOfferWall(HBao2Activity.this);
			HBao2Activity.this.finish();
			break;
		default:
			break;
		}
	}



}
