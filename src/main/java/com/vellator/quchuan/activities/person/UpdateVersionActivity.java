/*
 * Shows an update message passed in the "updateMsg" extra and returns the user's answer as the
 * result code: 1 for the OK button, 2 for cancel, each followed by finish().
 */
package com.vellator.quchuan.activities.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

public class UpdateVersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		initView();
	}
	
	private void initView(){
		String msg = getIntent().getStringExtra("updateMsg");
		TextView tvUpdateStr = (TextView) findViewById(R.id.umeng_update_content);
		tvUpdateStr.setText(msg);
		
		Button umeng_update_id_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller tells the two buttons apart only by this result code.
                setResult(1);
                finish();
            }
        });
		
		Button umeng_update_id_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
		umeng_update_id_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
	}
	
}
