/*
 * Screen for editing the nickname. The button returns the trimmed name under "newNickname" with
 * result code 1008 and closes. An empty name shows a toast and keeps the screen open.
 */
package com.vellator.quchuan.activities.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

/**
 * 修改昵称：返回 newNickname，由个人资料页提交
 */
public class UpdateNicknameActivity extends BaseActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nickname);
        // Set before any input, so leaving by the back arrow or back key still returns 1008 with
        // "" as the name. Treat an empty value as no change.
        setReturn("");
        findViewById(R.id.title_imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_textView_center)).setText("昵称");
        editText = (EditText) findViewById(R.id.edit_update_nickname);
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name of only spaces is rejected, and leading or trailing spaces
                // are never returned.
                String nickname = editText.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(UpdateNicknameActivity.this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    setReturn(nickname);
                    finish();
                }
            }
        });
    }

    private void setReturn(String value) {
        Intent intent = new Intent();
        intent.putExtra("newNickname", value);
        // The custom code 1008 is used for every exit instead of RESULT_OK.
        setResult(1008, intent);
    }
}
