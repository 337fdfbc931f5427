/*
 * Resets a password with a phone number, an SMS code and a new password entered twice. Getting a
 * code checks the number, opens ValidateCodeActivity for a result, and on a non-cancel result
 * sends a signed type "2" code request tagged 1004 behind a progress dialog. A 1004 success starts
 * a 60-second countdown on the button. Confirm checks every field and sends an update tagged 1024,
 * with the button disabled until the reply; on success it shows the server message and closes the
 * screen.
 */
package com.vellator.quchuan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.tools.ToolIsMobileNO;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwActivity extends BaseActivity  implements View.OnClickListener{
    private ImageView back;
    private TextView txt;
    //修改密码按钮
    private Button btn;
    /**
     * New password, its confirmation, the SMS code and the phone number; all four are required for
     * confirm.
     */
    private EditText password1,password2,editCode,account;
    private TextView obtainCode;
    /**
     * Shown while the code request is pending and dismissed by every outcome of the 1004 reply.
     */
    private Dialog dialog;

    // 网络请求接口的实例对象
    private NetRequestUtil netInter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        netInter = new NetRequestUtil();
        initView();
    }

    private void initView(){

        back = (ImageView) findViewById(R.id.title_imageView_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txt = (TextView) findViewById(R.id.title_textView_center);
        txt.setText("忘记密码");
        obtainCode = (TextView) findViewById(R.id.btn_obtain_code);//获取验证码
        btn = (Button) findViewById(R.id.btn_confirm);//确认按钮
        btn.setOnClickListener(this);
        obtainCode.setOnClickListener(this);
        password1 = (EditText) findViewById(R.id.edit_set_pw);
        password2 = (EditText) findViewById(R.id.edit_ok_pw);
        editCode = (EditText) findViewById(R.id.edit_code);
        account = (EditText) findViewById(R.id.edit_mobile);

    }

    /**
     * Activity接收到数据后的回调方法
     *
     * @param requestCode 获取数据的请求码
     * @param resultCode  返回的结果码
     * @param data        传递的Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {// 判断回调数据来源
            // Only a non-empty "return" that is not the literal "cancle" triggers the code
            // request.
            if (!TextUtils.isEmpty(data.getStringExtra("return")) && !data.getStringExtra("return").equals("cancle")) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.progress_layout);
                dialog.show();
                // Type "2" marks the code request as a password reset; the bind screen sends "1".
                getObtainCode(data.getStringExtra("return"), "2");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_obtain_code://获取验证码
                if (!CaclUtils.isFastDoubleClick())// 防止重复点击导致出现的不良后果
                {
                    String numberString=account.getText().toString();
                    if(!numberString.equals("")){
                        if(ToolIsMobileNO.isMobileNO(numberString)){
                            // The timer is built only after the number passes the checks, and it
                            // is started later by the 1004 success reply.
                            time = new TimeCount(60000, 1000);
                            Intent intent = new Intent(this, ValidateCodeActivity.class);
                            intent.putExtra("number", numberString);
                            startActivityForResult(intent, 5);
                        }else {
                            Toast.makeText(this,"手机号码不合法！",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this,"请输入手机号码！",Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.btn_confirm:

                if (!CaclUtils.isFastDoubleClick())// 防止重复点击导致出现的不良后果
                {
                    String tel=account.getText().toString();
                    String pw1=password1.getText().toString();
                    String pw2=password2.getText().toString();
                    String code=editCode.getText().toString();

                    if(!pw1.equals("")&& !pw2.equals("")&&!code.equals("")&&!tel.equals("")){
                        if(ToolIsMobileNO.isMobileNO(tel)) {
                            if(pw1.equals(pw2)){
                                // Lengths 6 to 25 pass: 5 fails 5 < 5 and 26 fails 26 < 26.
                                if(5<pw1.length()&&pw1.length()<26){
                                    // Disabled before the request is sent; every branch of the
                                    // 1024 reply turns it back on.
                                    btn.setClickable(false);
                                    // The reply comes back to the handler under msg.arg1 1024.
                                    netInter.updatePw(handler, 1024,tel, pw1, code);
                                }else{
                                    Toast.makeText(this,"密码应为6-25位字符！",Toast.LENGTH_SHORT).show();
                                }

                            }else{
                                Toast.makeText(this,"两次密码不相同！",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this,"手机号码不合法！",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this,"内容不能为空！",Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1004 is the SMS code request and 1024 is the password update.
            switch (msg.arg1) {
                case 1004:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");
                            // Code 1 starts the countdown, code 0 shows the server message, and
                            // any other code is turned into a message by SysToastData.
                            if (code == 1) {
                                dialog.dismiss();
                                time.start();
                            } else if (code == 0) {
                                dialog.dismiss();
                                Toast.makeText(ForgetPwActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                SysToastData.getInstance(ForgetPwActivity.this).toast(code);
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(ForgetPwActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed still closes the progress dialog.
                        dialog.dismiss();
                    }
                    break;
                case 1024:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Read before the code check, so a reply without "msg" fails in
                            // JSONException handling even when its code is 1.
                            String message = jsonObject.getString("msg");
                            if (code == 1) {
                                // The success toast is skipped when the server sends no message,
                                // but the screen closes either way.
                                if(!TextUtils.isEmpty(message)) {
                                    Toast.makeText(ForgetPwActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                                btn.setClickable(true);
                                finish();
                            } else  {
                                btn.setClickable(true);
                                SysToastData.getInstance(ForgetPwActivity.this).toast(code);
                            }
                        } else {
                            btn.setClickable(true);
                            Toast.makeText(ForgetPwActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        btn.setClickable(true);
                    }
                    break;
            }
        }

    };
    private void getObtainCode(String number, String type) {
        // The local time plus QcAppliction.timeDelay gives the timestamp that is both signed and
        // sent.
        String timeStamp = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
        // 签名：各字段用":"连接后取MD5
        StringBuffer validate = new StringBuffer();
        // Builds code2:key=…:account=<number>:type=<type>:timestamp=<ts> and sends the MD5 of it
        // together with the same timestamp.
        validate.append("code2")
                .append(":")
                .append("key=YOUR_SIGN_KEY")
                .append(":")
                .append("account=" + number)
                .append(":")
                .append("type=" + type)
                .append(":")
                .append("timestamp=" + timeStamp);
        String md5 = MD52.GetMD5Code(validate.toString());
        netInter.pincode(handler, 1004, number, type, md5, timeStamp);
    }
    /**
     * Started only by a 1004 success reply.
     */
    private ForgetPwActivity.TimeCount time;

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            obtainCode.setText("获取验证码");
            obtainCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            obtainCode.setClickable(false);
            // 30999 ms left shows as "30s" because of integer division.
            obtainCode.setText(millisUntilFinished / 1000 + "s");

        }
    }
}
