/*
 * Shows the new-user red-packet amount on the shared result layout. The amount is the "point"
 * extra, already converted by the sender from the server's value divided by 100. The title is set,
 * and the back image finishes the activity.
 */
package com.vellator.quchuan.activities.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.utils.MyLog;

public class HbNewActivity extends BaseActivity {

	private ImageView back;
	private TextView txt;
	private ScrollView scrollView;
	private TextView moneyTextView;
	private TextView countTextView;
	private TextView totalTextView;
	private String point;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hb_result);
		// The extra is a preformatted string such as "1.5"; no arithmetic is done on it here.
		point = getIntent().getStringExtra("point");
		MyLog.i("info", "获得的金额==>"+point);
		
		initView();
		
	}
	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("趣传红包");
		
		
		scrollView = (ScrollView) findViewById(R.id.qhb_scroll_view);
		moneyTextView = (TextView) findViewById(R.id.txt_money_qhb);
		moneyTextView.setText(point);
		// The count and total views are looked up but get no text, so they keep whatever the
		// layout sets.
		countTextView = (TextView) findViewById(R.id.txt_count_qhb);
		totalTextView = (TextView) findViewById(R.id.txt_total_qhb);
	}

}
