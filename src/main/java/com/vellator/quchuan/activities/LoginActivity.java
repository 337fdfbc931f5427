/*
 * Runs the login screen, with phone-and-password login and WeChat login through the Umeng social
 * API, and both end in a server call whose JSON reply comes back on the shared handler keyed by
 * msg.arg1. A click checks the input, disables the control that was pressed, and passes the
 * handler to NetRequestUtil with a request code: 1003 for phone login, 1022 for WeChat auth. The
 * handler turns the control back on when a request fails. On success the returned hashId goes into
 * the "user" preferences and into static fields on QcAppliction, then MainActivity starts and this
 * screen finishes. WeChat login runs as a chain: authorization callback, then user-info callback,
 * then the server auth request.
 */
package com.vellator.quchuan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.MainActivity;
import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.tools.ToolIsMobileNO;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private NetRequestUtil netInter;
    private EditText mobile;
    private EditText password;
    private Button button;
    private SharedPreferences preferences;
    /**
     * Shared editor for the "user" preferences; the handler writes through it, and values are
     * saved only when commit() runs.
     */
    private SharedPreferences.Editor editor;
    private TextView registerNow,forgetPw;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime ;//用来存放计时时间
    /**
     * Set by the user-info callback before the auth request is sent, then read by the 1022 branch
     * to store as openId, so it must be set before that reply arrives.
     */
    private String wxIdString ;//用微信登录后得微信id
    private ImageView imgWX;//微信登录按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Same preferences file that RegisterActivity writes hashId into.
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        netInter = new NetRequestUtil();

        mobile = (EditText) findViewById(R.id.edit_mobile);
        // Pre-fills the phone field from QcAppliction.account, which the phone-login success path
        // sets.
        if (!TextUtils.isEmpty(QcAppliction.account )){
            mobile.setText(QcAppliction.account);
        }
        password = (EditText) findViewById(R.id.edit_password);

        button = (Button) findViewById(R.id.btn_login);
        button.setOnClickListener(this);

        registerNow = (TextView) findViewById(R.id.register_now);
        registerNow.setOnClickListener(this);
        forgetPw = (TextView) findViewById(R.id.forget_pw);
        forgetPw.setOnClickListener(this);

        // Must be set here before any WeChat click, because wxLogin and onActivityResult both use
        // mShareAPI.
        mShareAPI = UMShareAPI.get(this);

        imgWX = (ImageView) findViewById(R.id.img_weixin_login);
        imgWX.setOnClickListener(this);
    }

    /**
     * Captured at click time, so the 1003 reply saves the number that was actually submitted even
     * if the field changes in the meantime.
     */
    private String mobileNumber ,passwordText;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // A tap that isFastDoubleClick filters out does nothing.
                if (!CaclUtils.isFastDoubleClick()) {
                    mobileNumber = mobile.getText().toString();
                    passwordText = password.getText().toString();
                    if (!mobileNumber.equals("") && !passwordText.equals("")) {
                        if (ToolIsMobileNO.isMobileNO(mobileNumber)) {
                            // Accepts lengths 6 to 25: a length of 6 passes (5 < 6), and 26 fails
                            // because 26 < 26 is false.
                            if (5 < passwordText.length() && passwordText.length() < 26) {
                                // Stays disabled until the 1003 reply turns it back on, so a
                                // second login cannot be sent while one is pending.
                                button.setClickable(false);
                                netInter.login(handler, 1003, mobileNumber, passwordText);
                            } else {
                                Toast.makeText(this, "密码应为6-25位字符！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "手机号码不合法！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "手机号码或密码不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            //立即注册
            case R.id.register_now:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            //忘记密码界面
            case R.id.forget_pw:
                Intent intent2 = new Intent(LoginActivity.this, ForgetPwActivity.class);
                startActivity(intent2);
                break;
            case R.id.img_weixin_login://用微信登录
                wxLogin();
                // Disabled after the OAuth flow starts. The auth callbacks, the 1022 reply and
                // onResume turn it back on.
                imgWX.setClickable(false);//点击后不可再点击（在回调中重新设为可点击）
                break;
        }
    }





    /**
     * Dispatches on msg.arg1, the request code given to NetRequestUtil. msg.obj is read as the raw
     * response string, and an empty one is treated as a network failure.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                //登录（手机号码）
                case 1003:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");
                            // Code 1 means success and carries data.hashId. Code 0 carries a
                            // server message to show, and any other code is turned into a toast by
                            // SysToastData.
                            if (code == 1) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                String hashId = jsonObjectData.getString("hashId");
                                editor.putString("account", mobileNumber);
                                editor.putString("hashId", hashId);
                                editor.commit();

                                // Mirrors the saved account and hashId in QcAppliction's static
                                // fields.
                                QcAppliction.account = mobileNumber;
                                QcAppliction.hashId = hashId;
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                button.setClickable(true);
                                finish();

                            } else if (code == 0) {
                                button.setClickable(true);
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                button.setClickable(true);
                                SysToastData.getInstance(LoginActivity.this).toast(code);
                            }
                        } else {
                            button.setClickable(true);
                            Toast.makeText(LoginActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        button.setClickable(true);
                    }
                    break;
                //微信登录验证
                case 1022:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");
                            if (code == 1) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                String hashId = jsonObjectData.getString("hashId");
                                // A WeChat session has no phone account, so account is cleared in
                                // both preferences and QcAppliction, and openId is stored instead.
                                editor.putString("account", null);
                                editor.putString("hashId", hashId);
                                editor.putString("openId",wxIdString);
                                editor.commit();

                                QcAppliction.account = null;
                                QcAppliction.hashId = hashId;
                                QcAppliction.openId = wxIdString;
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == 0) {

                                // Unlike the phone path, an empty server message shows no toast
                                // here.
                                if (!TextUtils.isEmpty(message) ) {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }

                                imgWX.setClickable(true);

                            } else {
                                SysToastData.getInstance(LoginActivity.this).toast(code);
                                imgWX.setClickable(true);
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                            imgWX.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        imgWX.setClickable(true);
                    }
                    break;

            }
        }
    };

    //---------------微信登录，拿用户信息-------------------------------------
    private UMShareAPI mShareAPI = null;

    /**
     * Starts WeChat authorization. The result comes back through umAuthListener, which depends on
     * onActivityResult forwarding to mShareAPI.
     */
    private void wxLogin(){
        /**begin invoke umeng api**/
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);
    }

    // 授权回调
    private UMAuthListener umAuthListener = new UMAuthListener() {
        // After authorization succeeds, asks for the user profile, which getUserInfo receives.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            /**begin invoke umeng api**/
            mShareAPI.getPlatformInfo(LoginActivity.this, platform, getUserInfo);

        }


        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权登录失败", Toast.LENGTH_SHORT).show();
            imgWX.setClickable(true);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            imgWX.setClickable(true);
        }
    };
    // 获取用户信息监听器
    private UMAuthListener getUserInfo = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // If data is null, no request is sent and imgWX stays disabled until the next
            // onResume.
            if (data != null) {
                wxIdString = data.get("openid");

                String openId = data.get("openid");
                String nickname = data.get("nickname");
                String sex = data.get("sex");
                String headimgurl =data.get("headimgurl");
                // openid, nickname, sex and headimgurl are passed on unchanged, and the reply is
                // handled by the 1022 branch.
                netInter.auth(handler, 1022, openId, headimgurl, nickname, sex);
            }
        }


        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(),"获取用户信息失败" , Toast.LENGTH_SHORT).show();
            imgWX.setClickable(true);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            imgWX.setClickable(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding the result lets the Umeng SDK deliver the WeChat auth result to the listeners
        // above.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    //再点两次回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Two presses within 2000 ms close the screen. For example, presses at t=10000 and
            // t=11500 exit, while a second press at t=12500 only shows the toast again and
            // restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish(); // 直接退出
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed here, so the default back handling never runs.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the WeChat button clickable again whenever the screen returns to the foreground,
        // even if a WeChat request is still pending.
        imgWX.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared loginCreated flag once this screen is destroyed; the log line only
        // echoes the value.
        QcAppliction.loginCreated = false;
        Log.i("login22",":"+QcAppliction.loginCreated);
    }
}
