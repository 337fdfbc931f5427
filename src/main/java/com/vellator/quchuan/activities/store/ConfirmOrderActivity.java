/*
 * Confirms a points exchange order and submits it. The "type" extra picks the form: "1" asks for
 * an account, its confirmation and a name; "2" asks for a phone number and its confirmation. Each
 * resume fetches the available balance through message 1006. A valid confirm builds an MD5-signed
 * request answered through message 1026. On success the server message opens
 * ExchangeDialogActivity under request 1077, and that dialog's reply decides whether this screen
 * closes.
 */
package com.vellator.quchuan.activities.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolIsMobileNO;
import com.vellator.quchuan.tools.ToolUnit;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView txt;
    private TextView remainMoney;
    private TextView txtTitle;
    private TextView needPoint;
    private TextView zfIdTextView;
    private TextView zfIdConfirmTextView;
    private EditText zfId;
    private EditText zfId_confirm;
    /**
     * Shown only for type "1"; its text becomes the second half of the order params.
     */
    private EditText zfName;//支付宝姓名
    private LinearLayout zfLinearLayout;
    private Button button;
    /**
     * Preferences file "user" keeps the last accepted type "1" account under "zfId" and name under
     * "zfName", used to prefill the form.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * idString1 and zNameString are captured in onClick and read again by the 1026 handler, so
     * they must still hold the submitted values when the reply arrives. type, point and title come
     * from the launching intent.
     */
    private String idString1,zNameString, type, point, title;
    private NetRequestUtil netRequestUtil;
    /**
     * Network replies arrive here with msg.arg1 set to the request tag passed to NetRequestUtil
     * and msg.obj holding the raw JSON text. An empty body is reported as a connection problem.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                //可用余额
                case 1006:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Code 1 carries the balance as an integer in "data"; any other code
                            // is turned into a message by SysToastData.
                            if (code == 1) {
                                int data = jsonObject.getInt("data");
                                remainMoney.setText(ToolUnit.remainPoint(data));

                            } else {
                                SysToastData.getInstance(ConfirmOrderActivity.this).toast(code);
                            }
                        } else {
                            Toast.makeText(ConfirmOrderActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //提交提现兑换订单
                case 1026:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");
                            if (code == 1) {
                                //保存个人帐号信息
                                if(type.equals("1")){
                                    editor.putString("zfId", idString1);
                                    editor.putString("zfName", zNameString);
                                    editor.commit();
                                }

                                if (message != null) {
                                    Intent intent2 = new Intent(ConfirmOrderActivity.this, ExchangeDialogActivity.class);
                                    intent2.putExtra("number", message);
                                    startActivityForResult(intent2, 1077);
                                }
                            } else if (code == 0) {
                                if (message != null) {
                                    Toast.makeText(ConfirmOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } else if (code == 2001) {

                                Intent intent2 = new Intent(ConfirmOrderActivity.this, ExchangeDialogActivity.class);

                                intent2.putExtra("number", "余额不足，赶紧分享赚钱，再来提现吆");
                                startActivityForResult(intent2, 1077);

                            }else{
                                SysToastData.getInstance(ConfirmOrderActivity.this).toast(code);
                            }
                        } else {
                            Toast.makeText(ConfirmOrderActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        netRequestUtil = new NetRequestUtil();
        Intent intent = getIntent();
        // type must be present, since later code calls equals on it. point must parse as an int at
        // the end of onCreate.
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        point = intent.getStringExtra("point");
        initView();
        // These two views are only found in initView, so this has to run after it.
        txtTitle.setText(title);
        needPoint.setText(ToolUnit.remainPoint(Integer.parseInt(point)));

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.title_imageView_back);
        back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt = (TextView) findViewById(R.id.title_textView_center);
        txt.setText(title);
        remainMoney = (TextView) findViewById(R.id.txt_remain_money);
        txtTitle = (TextView) findViewById(R.id.txt_goods_title);
        needPoint = (TextView) findViewById(R.id.txt_need_point);
        zfIdTextView = (TextView) findViewById(R.id.txt_zfId);
        zfIdConfirmTextView = (TextView) findViewById(R.id.txt_zfId_confirm);
        zfId = (EditText) findViewById(R.id.edit_zfId);
        zfId_confirm = (EditText) findViewById(R.id.edit_zfId_confirm);
        zfName = (EditText) findViewById(R.id.edit_zfName);
        zfLinearLayout = (LinearLayout) findViewById(R.id.linear_zfb_name);

        // Type "1" fills the account and confirmation fields with the same saved value, so a
        // returning user can confirm without retyping. A type other than "1" or "2" keeps the
        // layout defaults, and the confirm button then does nothing.
        if (type.equals("1")) {
            zfIdTextView.setText("账号：");
            zfIdConfirmTextView.setText("确认账号：");
            zfId.setHint("请输入支付宝账号");
            zfId_confirm.setHint("请再次输入支付宝账号");
            zfLinearLayout.setVisibility(View.VISIBLE);
            String zfbString = preferences.getString("zfId", null);
            String zfbNameString = preferences.getString("zfName", null);
            if(!TextUtils.isEmpty(zfbString)){
                zfId.setText(zfbString);
                zfId_confirm.setText(zfbString);
            }
            if(!TextUtils.isEmpty(zfbNameString)){
                zfName.setText(zfbNameString);
            }

        } else if (type.equals("2")) {
            zfIdTextView.setText("手机号码：");
            zfIdConfirmTextView.setText("确认号码：");
            zfId.setHint("请输入手机号码");
            zfId_confirm.setHint("请再次输入手机号码");
            zfLinearLayout.setVisibility(View.GONE);
        }
        button = (Button) findViewById(R.id.btn_confirm);
        button.setOnClickListener(this);
    }

    /**
     * The signed text joins fixed labels and values with colons in this order: "order2", the key
     * entry, hashId, type, point, params, timestamp. The timestamp is local time shifted by
     * QcAppliction.timeDelay. The same timestamp, type, point and params are then sent with the
     * digest, so any change to the field order or labels changes the signature.
     */
    private void setParm(String params, String type) {

        //签名
        String timestamp = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
        StringBuffer mBuffer = new StringBuffer("order2").
                append(":").append("key=YOUR_SIGN_KEY").
                append(":").append("hashId=").append(QcAppliction.hashId).
                append(":").append("type=").append(type).
                append(":").append("point=").append(point).
                append(":").append("params=").append(params).
                append(":").append("timestamp=").append(timestamp);
        String mySign = MD52.GetMD5Code(mBuffer.toString());
        netRequestUtil.exchangeGoods2(handler, 1026, type, point, params, mySign, timestamp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //确认提现订单
            case R.id.btn_confirm:
                idString1 = zfId.getText().toString();
                String idString2 = zfId_confirm.getText().toString();
                zNameString = zfName.getText().toString();
                //提交支付宝订单
                if (type.equals("1")) {
                    if (!TextUtils.isEmpty(idString1) && !TextUtils.isEmpty(idString2) && !TextUtils.isEmpty(zNameString)) {
                        if (idString1.equals(idString2)) {
                            // An account is accepted if it passes either the mobile number check
                            // or the email check.
                            if (ToolIsMobileNO.isMobileNO(idString1) || ToolIsMobileNO.isEmail(idString1)) {
                                String params = idString1 + ":" + zNameString;
                                setParm(params, type);
                            } else {
                                Toast.makeText(ConfirmOrderActivity.this, "输入支付宝账号有误！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ConfirmOrderActivity.this, "两次输入账号不同！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ConfirmOrderActivity.this, "填写内容不能为空！", Toast.LENGTH_SHORT).show();
                    }
                    //提交手机订单
                } else if (type.equals("2")) {
                    if (!TextUtils.isEmpty(idString1) && !TextUtils.isEmpty(idString2)) {
                        if (idString1.equals(idString2)) {
                            if (ToolIsMobileNO.isMobileNO(idString1)) {
                                // Type "2" sends the number with a trailing colon and no name,
                                // keeping the same two-part shape as type "1".
                                String params = idString1 + ":";
                                setParm(params, type);
                            } else {
                                Toast.makeText(ConfirmOrderActivity.this, "输入手机号码有误！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ConfirmOrderActivity.this, "两次输入手机号码不同！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ConfirmOrderActivity.this, "填写内容不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume also refreshes the balance after returning from the
        // exchange dialog.
        netRequestUtil.mayPoint(handler, 1006);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any "return" value other than "cancle" closes this screen. With "cancle" the form stays
        // open for another try.
        if (requestCode == 1077) {
            if (!data.getStringExtra("return").equals("cancle")) {
                finish();
            }
        }
    }

}
