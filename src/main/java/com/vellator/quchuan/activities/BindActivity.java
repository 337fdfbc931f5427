/*
 * Binds a phone number and password to the WeChat openId held in QcAppliction, after the number is
 * checked by SMS code. Tapping the get-code button checks the number and opens
 * ValidateCodeActivity for a result. A non-cancel result shows a progress dialog and sends a
 * signed code request tagged 1004. The handler closes that dialog and, on code 1, starts a
 * 60-second countdown on the button. Confirm checks every field and sends a bind request tagged
 * 1044, with the button disabled until the reply; on success it saves the account and opens
 * LoginActivity.
 */
package com.vellator.quchuan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 绑定手机号
 * 微信登陆验证手机号后调用绑定 openId,phone ，password
 */

public class BindActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView txt;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Inputs in order: phone, password, password confirmation, SMS code and invite code; only the
     * first four are required for binding.
     */
    private EditText editText1, editText2, editText3, editText4,editText5;
    private Button button;
    private TextView obtainCode,agreement;
    /**
     * Created in onActivityResult and dismissed by every outcome of the 1004 reply, so that reply
     * path expects it to exist.
     */
    private Dialog dialog;
    /**
     * Set when confirm is tapped and read later by the 1044 reply to save as the bound account, so
     * it holds the number that was actually sent.
     */
    private String mobile;

    // 网络请求接口的实例对象
    private NetRequestUtil netInter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        // The private "user" preferences; the editor is only written after a successful bind.
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        netInter = new NetRequestUtil();
        back = (ImageView) findViewById(R.id.title_imageView_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txt = (TextView) findViewById(R.id.title_textView_center);
        txt.setText("绑定手机号");
        editText1 = (EditText) findViewById(R.id.edit_mobile);//手机号
        editText2 = (EditText) findViewById(R.id.edit_set_pw);//输入密码
        editText3 = (EditText) findViewById(R.id.edit_ok_pw);//确认密码
        editText4 = (EditText) findViewById(R.id.edit_code);//短信验证码
        editText5 = (EditText) findViewById(R.id.edit_inviteId);//邀请码
        button = (Button) findViewById(R.id.btn_register);//确认绑定
        button.setOnClickListener(this);
        obtainCode = (TextView) findViewById(R.id.btn_obtain_code);
        obtainCode.setOnClickListener(this);
        agreement = (TextView) findViewById(R.id.txt_agreement);
        agreement.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_obtain_code:
                // The same double-tap guard wraps both the code request and the bind, so a second
                // tap in quick succession does nothing.
                if (!CaclUtils.isFastDoubleClick())// 防止重复点击导致出现的不良后果
                {
                    // A fresh timer is built on every tap, but it only runs once the server
                    // answers the code request with code 1.
                    time = new TimeCount(60000, 1000);
                    String mob = editText1.getText().toString();

                    if (!TextUtils.isEmpty(mob)) {
                        if (ToolIsMobileNO.isMobileNO(mob)) {
                            Intent intent = new Intent(this, ValidateCodeActivity.class);
                            intent.putExtra("number", editText1.getText().toString());
                            // Request code 5 is the value onActivityResult checks before sending
                            // the signed code request.
                            startActivityForResult(intent, 5);
                        } else {
                            Toast.makeText(this, "手机号码不合法！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_register:
                //绑定手机
                if(!CaclUtils.isFastDoubleClick()) {
                    mobile = editText1.getText().toString();
                    String password1 = editText2.getText().toString();
                    String password2 = editText3.getText().toString();
                    String messagecode = editText4.getText().toString();
                    String parentId = "";
                    if (!editText5.getText().toString().equals(""))
                        parentId = editText5.getText().toString();

                    // The invite code is left out of this check, so it may be blank.
                    if (!mobile.equals("") && !password1.equals("") && !password2.equals("") && !messagecode.equals("")  ) {
                        if (ToolIsMobileNO.isMobileNO(mobile)) {
                            if (password1.equals(password2)) {
                                // Accepts lengths 6 to 25: a 5-character password fails 5 < 5, and
                                // a 26-character one fails 26 < 26.
                                if (5 < password1.length() && password1.length() < 26) {
                                    // The reply comes back to the handler, which switches on
                                    // msg.arg1 against the 1044 passed here.
                                    netInter.authAndReg(handler, 1044,QcAppliction.openId,mobile,password1,messagecode);
                                    // Blocks repeat binds while the request is in flight; every
                                    // failure branch of the 1044 reply re-enables it, and the
                                    // success branch closes the screen instead.
                                    button.setClickable(false);

                                } else {
                                    Toast.makeText(this, "密码请设置为6-25位字符！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "两次密码不相同！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "绑定手机号码存在问题！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "绑定内容不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.txt_agreement:
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;
        }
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
            // The validation screen must return a non-empty "return" extra that is not the literal
            // "cancle"; otherwise nothing is sent and no dialog appears.
            if (!TextUtils.isEmpty(data.getStringExtra("return")) && !data.getStringExtra("return").equals("cancle")) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.progress_layout);
                dialog.show();
                // The returned value is used as the account, and type "1" marks this request as
                // coming from the bind screen.
                getObtainCode(data.getStringExtra("return"), "1");
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.arg1 carries the tag of the request: 1004 is the SMS code request and 1044 is
            // the bind.
            switch (msg.arg1) {
                case 1004:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            // Code 1 means success, code 0 comes with a server message to show,
                            // and any other code is turned into a message by SysToastData.
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");
                            if (code == 1) {
                                dialog.dismiss();
                                // Starts the timer built when get-code was tapped, which locks the
                                // button for 60 seconds.
                                time.start();
                            } else if (code == 0) {
                                dialog.dismiss();
                                Toast.makeText(BindActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                SysToastData.getInstance(BindActivity.this).toast(code);
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(BindActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply still closes the progress dialog, so the screen is not
                        // left blocked.
                        dialog.dismiss();
                    }
                    break;

                case 1044:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {

                                editor.putString("account", mobile);
                                // commit writes synchronously, so the account is stored before
                                // LoginActivity starts and reads it.
                                editor.commit();
                                QcAppliction.account = mobile;
                                Toast.makeText(BindActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                //退回到登录
                                Intent intent = new Intent(BindActivity.this, LoginActivity.class);
                                startActivity(intent);//启动意图
                                finish();
                            } else if (code == 0) {
                                String message = jsonObject.getString("msg");
                                // The server can send the text "null" as the message; it is
                                // treated like an empty one and replaced with a generic failure
                                // toast.
                                if (!TextUtils.isEmpty(message) && !message.equals("null")) {
                                    Toast.makeText(BindActivity.this, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BindActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();
                                }
                                button.setClickable(true);
                            } else {
                                SysToastData.getInstance(BindActivity.this).toast(code);
                                button.setClickable(true);
                            }
                        } else {
                            Toast.makeText(BindActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                            button.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        button.setClickable(true);
                    }
                    break;
            }
        }

    };

    private void getObtainCode(String number, String type) {
        // The local clock is shifted by QcAppliction.timeDelay; for example, 1000 ms local time
        // with a delay of 200 gives the timestamp "1200".
        String timeStamp = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
        // 签名：各字段用":"连接后取MD5
        StringBuffer validate = new StringBuffer();
        // The signed text has the form code2:key=…:account=<number>:type=<type>:timestamp=<ts>,
        // and the same timestamp string is sent with the MD5 so that both sides hash the same
        // value.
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
        // The reply is handled under tag 1004, which dismisses the dialog and starts the countdown
        // on success.
        netInter.pincode(handler, 1004, number,type, md5,timeStamp);
    }
    /**
     * Assigned on each get-code tap and started only by a 1004 success reply.
     */
    private TimeCount time;

    /**
     * Counts down on the get-code button, disabling it while the count runs and restoring its
     * label and clickability when the count ends.
     */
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
            // Disabled on every tick rather than once at start, because the button stays clickable
            // until the first tick arrives.
            obtainCode.setClickable(false);
            // Integer division truncates, so 59500 ms left shows as "59s".
            obtainCode.setText(millisUntilFinished / 1000 + "s");

        }
    }
}
