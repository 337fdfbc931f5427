/*
 * Runs sign-up. The user enters a phone number, asks for an SMS code, then submits the number, the
 * password twice, the code and an optional invite id. Asking for a code opens ValidateCodeActivity
 * for result 5. The value it returns triggers a progress dialog and a signed pincode request, and
 * on success a 60-second countdown on the code button. Register and code replies both arrive on
 * one handler keyed by msg.arg1 (1002 and 1004). A successful registration stores hashId and an
 * isNewUesr flag in the "user" preferences and in QcAppliction, then closes the screen.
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
import com.vellator.quchuan.utils.MyLog;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private NetRequestUtil netInter;
    /**
     * editText1 to editText5 hold, in order, the phone number, password, password confirmation,
     * SMS code and invite id.
     */
    private EditText editText1, editText2, editText3, editText4,editText5;
    private Button button;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ImageView back;
    private TextView txt, agreement;
    /**
     * Created in onActivityResult and dismissed by the 1004 branch, so it must exist before a code
     * request goes out.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        netInter = new NetRequestUtil();

        back = (ImageView) findViewById(R.id.title_imageView_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt = (TextView) findViewById(R.id.title_textView_center);
        txt.setText("注册");

        editText1 = (EditText) findViewById(R.id.edit_mobile);
        editText2 = (EditText) findViewById(R.id.edit_set_pw);
        editText3 = (EditText) findViewById(R.id.edit_ok_pw);
        editText4 = (EditText) findViewById(R.id.edit_code);
        editText5 = (EditText)findViewById(R.id.edit_inviteId);

        button = (Button) findViewById(R.id.btn_register);
        button.setOnClickListener(this);
        obtainCode = (TextView) findViewById(R.id.btn_obtain_code);
        obtainCode.setOnClickListener(this);

        agreement = (TextView) findViewById(R.id.txt_agreement);
        agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.btn_obtain_code:
                if (!CaclUtils.isFastDoubleClick()) {
                    // A new 60 s timer with 1 s ticks is built on every accepted tap, even when
                    // the checks below fail; the handler starts the most recently built one.
                    time = new TimeCount(60000, 1000);
                    String mob = editText1.getText().toString();
                    if (!TextUtils.isEmpty(mob)) {
                        if (ToolIsMobileNO.isMobileNO(mob)) {
                            Intent intent = new Intent(RegisterActivity.this, ValidateCodeActivity.class);
                            intent.putExtra("number", editText1.getText().toString());
                            // Request code 5 is matched in onActivityResult.
                            startActivityForResult(intent, 5);
                        } else {
                            Toast.makeText(RegisterActivity.this, "手机号码不合法！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            //注册
            case R.id.btn_register:
                if (!CaclUtils.isFastDoubleClick()) {
                    String mobile = editText1.getText().toString();
                    String password1 = editText2.getText().toString();
                    String password2 = editText3.getText().toString();
                    String messagecode = editText4.getText().toString();
                    // Stays null when the invite field is empty, so an empty string is never sent
                    // as the invite id.
                    String inviteId = null;
                    MyLog.i("info","此方法333"+mobile+"=="+messagecode+"=="+inviteId);
                    if (!editText5.getText().toString().equals("")){
                        inviteId = editText5.getText().toString();
                    }
                    MyLog.i("info","此方法222"+mobile+"=="+messagecode+"=="+inviteId);
                    // Checks run in order: required fields non-empty, valid number, matching
                    // passwords, then a length of 6 to 25. The first check that fails shows its
                    // toast and stops the chain.
                    if (!mobile.equals("") && !password1.equals("") && !password2.equals("") && !messagecode.equals("")) {
                        if (ToolIsMobileNO.isMobileNO(mobile)) {
                            if (password1.equals(password2)) {
                                if (5 < password1.length() && password1.length() < 26) {
                                    MyLog.i("info","此方法111"+mobile+"=="+messagecode+"=="+inviteId);
                                    netInter.register(handler, 1002, mobile, password1, messagecode,inviteId);
                                    // Turned back on by each non-success branch of the 1002 reply;
                                    // on success the screen finishes instead.
                                    button.setClickable(false);
                                } else {
                                    Toast.makeText(this, "密码请设置为6-25位字符！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "两次密码不相同！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "注册手机号码存在问题！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "注册内容不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.txt_agreement:
                Intent intent2 = new Intent(RegisterActivity.this,AgreementActivity.class);
                startActivity(intent2);
                break;
        }
    }


    /**
     * 获取验证码
     */
    private TextView obtainCode;
    private TimeCount time;

    /**
     * Counts down on the code button. onTick shows the whole seconds left (59500 ms shows "59s")
     * and keeps the button unclickable, and onFinish restores the label and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,倒计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            obtainCode.setText("获取验证码");
            obtainCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            obtainCode.setClickable(false);
            obtainCode.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                //注册
                case 1002:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Codes 1 and 2 both mean success and carry data.hashId. The hashId is
                            // saved first, then the branches below set isNewUesr to "no" for 1 and
                            // "yes" for 2.
                            if (code == 1 || code == 2) { // 注册成功才有 data
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                String hashId = jsonObjectData.getString("hashId");
                                editor.putString("hashId", hashId);
                                editor.commit();
                                QcAppliction.hashId = hashId;
                                MyLog.i("info","注册获得的code==>"+code);
                                MyLog.i("info","hashId==>"+hashId+"保存的==>"+QcAppliction.hashId);
                            }
                            if (code == 1) {
                                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                String isNewUesr = "no";
                                editor.putString("isNewUesr", isNewUesr);
                                editor.commit();
                                QcAppliction.isNewUesr = isNewUesr;
                                MyLog.i("info","注册获得的isNewUesr1==>"+QcAppliction.isNewUesr);
                                finish();
                            } else if(code == 2){
                                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                String isNewUesr = "yes";
                                editor.putString("isNewUesr", isNewUesr);
                                editor.commit();
                                QcAppliction.isNewUesr = isNewUesr;
                                MyLog.i("info","注册获得的isNewUesr2==>"+QcAppliction.isNewUesr);
                                finish();
                            }else if (code == 0) {
                                String message = jsonObject.getString("msg");
                                // A literal "null" message string is treated like an empty one and
                                // replaced by the generic failure toast.
                                if (!TextUtils.isEmpty(message) && !message.equals("null")) {
                                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
                                }
                                button.setClickable(true);
                            } else {
                                SysToastData.getInstance(RegisterActivity.this).toast(code);
                                button.setClickable(true);
                            }
                        } else {
                            Toast.makeText(RegisterActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                            button.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        button.setClickable(true);
                    }
                    break;
                //获取验证码
                case 1004:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");
                            // Only code 1 starts the countdown; every outcome, including a parse
                            // failure, dismisses the dialog.
                            if (code == 1) {
                                dialog.dismiss();
                                // time is the TimeCount built by the last accepted code-button
                                // tap.
                                time.start();
                            } else if (code == 0) {
                                dialog.dismiss();
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                SysToastData.getInstance(RegisterActivity.this).toast(code);
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(RegisterActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code screen's answer is read from the "return" extra. An empty value or "cancle"
        // sends no code request.
        if (requestCode == 5) {
            if (!TextUtils.isEmpty(data.getStringExtra("return")) && !data.getStringExtra("return").equals("cancle")) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.progress_layout);
                dialog.show();
                // The returned string is used as the account, and type "1" is passed through to
                // the request.
                getObtainCode(data.getStringExtra("return"), "1");
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getObtainCode(String account, String type) {
        // The local clock shifted by QcAppliction.timeDelay. This same value is both signed and
        // sent, so sign and timestamp must come from one call.
        String timestamp = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
        // Fields are joined with colons in a fixed order: code2, key, account, type, timestamp.
        // For account 13800000000, type 1 and timestamp 1000 this gives
        // code2:key=…:account=13800000000:type=1:timestamp=1000 before hashing.
        StringBuffer sb = new StringBuffer("code2").append(":")
                .append("key=SIGN_KEY_PLACEHOLDER").append(":")
                .append("account=").append(account).append(":")
                .append("type=").append(type).append(":")
                .append("timestamp=").append(timestamp);
        // The MD5 of the joined string becomes the sign sent with account, type and timestamp.
        String sign = MD52.GetMD5Code(sb.toString());
        // The reply comes back on the handler's 1004 branch.
        netInter.pincode(handler, 1004, account, type, sign, timestamp);
    }
}
