/*
 * Shows the message passed in the "number" extra. It returns "ok" under "return" when the button
 * is tapped; the back key leaves the preset "cancle".
 */
package com.vellator.quchuan.activities.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

/**
 * 兑换结果提示框：知道了返回 ok（关闭下单页），返回键返回 cancle
 */
public class ExchangeDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_dialog);
        setReturn("cancle");
        ((TextView) findViewById(R.id.txt_exchange_ts)).setText(getIntent().getStringExtra("number"));
        findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReturn("ok");
                finish();
            }
        });
    }

    private void setReturn(String value) {
        Intent intent = new Intent();
        intent.putExtra("return", value);
        // RESULT_OK is the result code either way; the extra carries the outcome.
        setResult(RESULT_OK, intent);
    }
}
