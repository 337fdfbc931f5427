/*
 * Screen for entering an invite code. The button returns the trimmed code under "invitedId" with
 * result code 1035 and closes. Empty input shows a toast and keeps the screen open.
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
 * 填写邀请码：返回 invitedId，由个人资料页提交
 */
public class UpdateInviteidActivity extends BaseActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_inviteid);
        // Presetting "" means the back arrow or back key also returns 1035, but with an empty
        // invitedId. An empty value therefore means no code was entered.
        setReturn("");
        findViewById(R.id.title_imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_textView_center)).setText("邀请码");
        editText = (EditText) findViewById(R.id.edit_update_inviteid);
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces are not returned, and input of only spaces is
                // rejected as empty.
                String inviteId = editText.getText().toString().trim();
                if (TextUtils.isEmpty(inviteId)) {
                    Toast.makeText(UpdateInviteidActivity.this, "邀请码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    setReturn(inviteId);
                    finish();
                }
            }
        });
    }

    private void setReturn(String value) {
        Intent intent = new Intent();
        intent.putExtra("invitedId", value);
        // Every exit uses the custom result code 1035 rather than RESULT_OK.
        setResult(1035, intent);
    }
}
