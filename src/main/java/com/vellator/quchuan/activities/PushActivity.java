/*
 * Shows a push message as a one-button dialog. It reads the title and content from the launching
 * intent's extras, and falls back to the JPush notification keys when both are empty. Pressing the
 * button closes the dialog and, if MainActivity.isCreate is false, starts the app's launch
 * activity.
 */
package com.vellator.quchuan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellator.quchuan.MainActivity;
import com.vellator.quchuan.R;

public class PushActivity extends BaseActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notitledialog);
        LinearLayout llYes = (LinearLayout)findViewById(R.id.ll_dialogKnow);
        TextView txtYes =(TextView)findViewById(R.id.txt_iKnow);
        txtYes.setText("确定");

        llYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                //--------------------------如果在进程已经被杀死的情况下，通过本页面将应用提至前台-----------
                if(!MainActivity.isCreate){
                    try {
                        // Any exception while starting the launcher intent is caught and only
                        // printed.
                        Intent LaunchIntent = getPackageManager()
                                .getLaunchIntentForPackage(getPackageName());
                        startActivity(LaunchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });



        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String title = bundle.getString("title");
                String content = bundle.getString("content");
                // The fallback applies only when both values are empty. If just one is set, the
                // other is shown as it came, possibly null.
                if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
                     title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                     content = bundle.getString("cn.jpush.android.ALERT");

                }
                TextView txtDialogTitle = (TextView)findViewById(R.id.txt_dialogTitle);
                txtDialogTitle.setText(title);
                TextView txtDialogMsg = (TextView)findViewById(R.id.txt_Dialogmsg);
                txtDialogMsg.setText(content);
            }
        }
    }



}
