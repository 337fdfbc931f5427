/*
 * Feedback screen: the back arrow closes it, and the post button sends the trimmed text through
 * FeedbackAgent. After sending it thanks the user and closes. Empty input is rejected with a toast
 * and the screen stays open.
 */
package com.vellator.quchuan.activities.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        findViewById(R.id.title_imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_textView_center)).setText("意见反馈");
        content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty.
                String text = content.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(FeedBackActivity.this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The thanks toast and finish follow this call directly; no send result is checked
                // here.
                new FeedbackAgent(FeedBackActivity.this).sendUserReply(text);
                Toast.makeText(FeedBackActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
