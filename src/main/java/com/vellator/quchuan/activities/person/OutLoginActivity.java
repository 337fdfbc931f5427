/*
 * Logout confirmation dialog. It presets "cancle" under "return" at start, and only the OK button
 * replaces it with "ok". Both buttons then finish.
 */
package com.vellator.quchuan.activities.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

/**
 * 退出登录确认框：确定返回 ok，取消返回 cancle
 */
public class OutLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_login_dialog);
        setReturn("cancle");
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_ok).setOnClickListener(this);
    }

    private void setReturn(String value) {
        Intent intent = new Intent();
        intent.putExtra("return", value);
        // RESULT_OK is used for both choices, so the caller tells them apart by the extra.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_ok) {
            setReturn("ok");
        }
        finish();
    }
}
