/*
 * Shows the user agreement screen from a layout resource and sets the title bar text. The back
 * arrow simply finishes the activity.
 */
package com.vellator.quchuan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellator.quchuan.R;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        findViewById(R.id.title_imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_textView_center)).setText("用户协议");
    }
}
