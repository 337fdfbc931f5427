/*
 * Confirms a number passed in the "number" extra. OK returns that number under "return"; any other
 * exit returns "cancle".
 */
package com.vellator.quchuan.activities.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

/**
 * 拨打电话确认框：确定返回号码，取消返回 cancle
 */
public class CallPhoneActivity extends BaseActivity implements View.OnClickListener {
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_phone_dialog);
        number = getIntent().getStringExtra("number");
        // Set before any click, so the back key and the cancel button both leave "cancle" as the
        // result.
        setReturn("cancle");
        ((TextView) findViewById(R.id.txt_phone)).setText(number);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_ok).setOnClickListener(this);
    }

    private void setReturn(String value) {
        Intent intent = new Intent();
        intent.putExtra("return", value);
        // The result code is RESULT_OK every time; only the extra carries the choice.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_ok) {
            setReturn(number);
        }
        // Both buttons finish; only OK replaces the result first.
        finish();
    }
}
