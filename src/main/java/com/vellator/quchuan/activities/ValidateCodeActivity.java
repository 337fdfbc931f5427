/*
 * Shows a random four-digit code as text and returns the incoming "number" extra only when the
 * user types that code back. The "cancle" result is preset at start, so cancel and the back key
 * report it. A correct entry overwrites it with the number before finishing.
 */
package com.vellator.quchuan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;

import java.util.Random;

/**
 * 图形验证码对话框：输入正确后返回手机号
 */
public class ValidateCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView codeTxt;
    private EditText editCode;
    private String number;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.validate_code_dialog);
        number = getIntent().getStringExtra("number");
        setReturn("cancle");
        codeTxt = (TextView) findViewById(R.id.txt_des);
        codeTxt.setOnClickListener(this);
        editCode = (EditText) findViewById(R.id.edit_code);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_ok).setOnClickListener(this);
        newCode();
    }

    private void newCode() {
        // nextInt(10000) gives 0 to 9999 and %04d pads it, so 42 shows as "0042"; the code is
        // always four digits.
        code = String.format("%04d", new Random().nextInt(10000));
        codeTxt.setText(code);
    }

    private void setReturn(String value) {
        Intent intent = new Intent();
        intent.putExtra("return", value);
        // RESULT_OK is used for every outcome, so callers must read the "return" extra to learn
        // the choice.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_des://换一张
                newCode();
                break;
            case R.id.txt_cancel:
                finish();
                break;
            case R.id.txt_ok:
                // Trimmed input must match exactly. On a miss the input is cleared and a new code
                // replaces the old one, so a retry must use the new code.
                if (code.equals(editCode.getText().toString().trim())) {
                    setReturn(number);
                    finish();
                } else {
                    Toast.makeText(this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    editCode.setText("");
                    newCode();
                }
                break;
        }
    }
}
