/*
 * Lets the user pick one of two sex options and returns it to the caller under result code 1009
 * with a "sex" extra. The row in man sends "1" and the row in woman sends "2". Leaving through the
 * title back arrow or the device back key sends an empty string, so the caller can tell a choice
 * from a cancel.
 */
package com.vellator.quchuan.activities.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

public class UpdateSexActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView txt;
    private LinearLayout man;
    private LinearLayout woman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sex);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.title_imageView_back);
        // The title arrow finishes directly, so it must set the empty result itself before
        // closing.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("sex", "");
                setResult(1009, mIntent);
                finish();
            }
        });
        txt = (TextView) findViewById(R.id.title_textView_center);
        txt.setText("性别");
        man = (LinearLayout) findViewById(R.id.rel_update_sex1);
        man.setOnClickListener(this);
        woman = (LinearLayout) findViewById(R.id.rel_update_sex2);
        woman.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both rows finish right after setting the result, so only one choice is ever delivered
        // per opening.
        switch (v.getId()) {
            case R.id.rel_update_sex1:
                Intent intent1 = new Intent();
                intent1.putExtra("sex", "1");
                setResult(1009, intent1);
                finish();
                break;
            case R.id.rel_update_sex2:
                Intent intent2 = new Intent();
                intent2.putExtra("sex", "2");
                setResult(1009, intent2);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the result is set here; closing is left to the inherited back-key handling, so the
        // caller receives this empty "sex" value.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = new Intent();
            mIntent.putExtra("sex", "");
            setResult(1009, mIntent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
