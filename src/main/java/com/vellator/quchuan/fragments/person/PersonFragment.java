/*
 * Shows the signed-in user's profile page and routes its menu rows to other screens. onCreateView
 * inflates the layout, binds the avatar and every row to onClick, then requests user info. The
 * reply reaches handler tagged 1007; its JSON fills the shared user object, updates the name, ID
 * and avatar views, and copies values into the "user" SharedPreferences and QcAppliction's static
 * fields. The avatar opens the profile editor for result 1041, and onActivityResult re-requests
 * user info when that editor reports an update. The apprentice-reward row is passed to the host
 * activity through OnButtonClickListener, which onAttach must set before any click.
 */
package com.vellator.quchuan.fragments.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.person.AboutQuChuanActivity;
import com.vellator.quchuan.activities.person.EarnDetailActivity;
import com.vellator.quchuan.activities.person.FeedBackActivity;
import com.vellator.quchuan.activities.person.HelpCenterActivity;
import com.vellator.quchuan.activities.person.PersonalDataActivity;
import com.vellator.quchuan.activities.person.SysSettingsActivity;
import com.vellator.quchuan.entities.User;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 》 个人页面
 */
public class PersonFragment extends Fragment implements View.OnClickListener {

    private FrameLayout imgbg;
    private CircleImageView avatar;//圆形头像
    private TextView userName;//用户昵称
    private TextView userId;//用户ID

    private LinearLayout earnDetail;
    private LinearLayout helpCenter;
    private LinearLayout apprenticeReward;
    private LinearLayout feedback;
    private LinearLayout settings;
    private LinearLayout aboutQC;

    private NetRequestUtil netRequestUtil;
    /**
     * Filled by the 1007 reply; onClick reads it to build the profile editor's extras, so until
     * that reply arrives it holds whatever a freshly constructed User holds.
     */
    private User user;
    private SharedPreferences preferences;
    /**
     * Editor on the "user" preferences file; each cached field is committed on its own,
     * synchronously, right after it is put.
     */
    private SharedPreferences.Editor editor;

    /**
     * Host activity, cast in onAttach; the apprentice-reward row delegates to it with id 1.
     */
    private OnButtonClickListener pListener;

    /**
     * The host activity must implement this, because onAttach casts it unconditionally.
     */
    public interface OnButtonClickListener {

        public void onButtonClickListener(int id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_person, container, false);

        // Private preferences file "user" that caches headimg, nickname, sex and uid from the
        // server reply.
        preferences = getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
        editor = preferences.edit();

        imgbg = (FrameLayout) ret.findViewById(R.id.img_bg_person);
        //圆形头像
        avatar = (CircleImageView) ret.findViewById(R.id.avatar_person);
        avatar.setOnClickListener(this);
        //用户昵称
        userName = (TextView) ret.findViewById(R.id.txt_user_name);
        //用户ID
        userId = (TextView) ret.findViewById(R.id.txt_user_id);
        //赚钱详情
        earnDetail = (LinearLayout) ret.findViewById(R.id.linear_earn_detail);
        earnDetail.setOnClickListener(this);
        //帮助中心
        helpCenter = (LinearLayout) ret.findViewById(R.id.linear_helpcenter);
        helpCenter.setOnClickListener(this);
        //徒弟奖励
        apprenticeReward = (LinearLayout) ret.findViewById(R.id.linear_apprentice_reward);
        apprenticeReward.setOnClickListener(this);
        //意见反馈
        feedback = (LinearLayout) ret.findViewById(R.id.linear_feed_back);
        feedback.setOnClickListener(this);
        //系统设置
        settings = (LinearLayout) ret.findViewById(R.id.linear_sys_settings);
        settings.setOnClickListener(this);
        //关于圈传
        aboutQC = (LinearLayout) ret.findViewById(R.id.linear_about_quanchuan);
        aboutQC.setOnClickListener(this);

        // Started only after every view is bound, since the reply writes into userName, userId and
        // avatar.
        initData();
        return ret;
    }

    private void initData() {
        user = new User();
        netRequestUtil = new NetRequestUtil();
        // 1007 is the only arg1 value handleMessage acts on, so this number is what routes the
        // reply back to the parsing code.
        netRequestUtil.userInfo(handler, 1007);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_person:
                Intent intent1 = new Intent(getActivity(), PersonalDataActivity.class);
                // Extras come from the last successful 1007 reply; request code 1041 lets
                // onActivityResult recognise this editor's result.
                intent1.putExtra("account", user.getAccount());
                intent1.putExtra("headimg", user.getHeadimg());
                intent1.putExtra("inviteId", user.getInviteId());
                intent1.putExtra("sex", user.getSex());
                intent1.putExtra("nickname", user.getNickname());
                intent1.putExtra("id", user.getId());
                startActivityForResult(intent1, 1041);
                break;
            //赚钱详情
            case R.id.linear_earn_detail:
                Intent intent2 = new Intent(getActivity(), EarnDetailActivity.class);
                startActivity(intent2);
                break;
            //徒弟奖励
            case R.id.linear_apprentice_reward:
                // Handled by the host activity rather than by starting an activity here; pListener
                // is null if onAttach has not run.
                pListener.onButtonClickListener(1);
                break;
            //意见反馈
            case R.id.linear_feed_back:
                Intent intent4 = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent4);
                break;
            //系统设置
            case R.id.linear_sys_settings:
                Intent intent5 = new Intent(getActivity(), SysSettingsActivity.class);
                startActivity(intent5);
                break;
            //帮助中心
            case R.id.linear_helpcenter:
                Intent intent3 = new Intent(getActivity(), HelpCenterActivity.class);
                startActivity(intent3);
                break;
            //关于圈传
            case R.id.linear_about_quanchuan:
                // Fires the request and opens the about page at once, without waiting for a reply.
                netRequestUtil.aboutWeb(handler, 1028);
                Intent intent6 = new Intent(getActivity(), AboutQuChuanActivity.class);
                startActivity(intent6);
                break;
        }
    }

    /**
     * Runs on the looper of the thread that constructs the fragment and receives the network
     * replies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is detached there is no Activity for toasts, SysToastData or
            // preferences, so the reply is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.arg1) {
                case 1007:
                    try {
                        // An empty or null body is treated as a connection failure and reported
                        // with a network-problem toast.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Code 1 means success; any other code is turned into a message by
                            // SysToastData.
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Views and caches are touched only when fromJson returns true.
                                if (user.fromJson(data)) {
                                    // Skips values that are empty or the literal text "null"; in
                                    // that case the avatar keeps its current image and the cached
                                    // headimg is left as it was.
                                    if (!TextUtils.isEmpty(user.getHeadimg()) && !user.getHeadimg().equals("null")) {
                                        editor.putString("headimg", user.getHeadimg());
                                        editor.commit();
                                        QcAppliction.headimg = user.getHeadimg();
                                        ImageLoader.getInstance().displayImage(user.getHeadimg(), avatar, QcAppliction.options);
                                    }
                                    // Nickname falls back to the label 未填写 when absent, and the
                                    // cached preference is then left unchanged.
                                    if (!TextUtils.isEmpty(user.getNickname()) && !user.getNickname().equals("null")) {
                                        userName.setText(user.getNickname());
                                        editor.putString("nickname", user.getNickname());
                                        editor.commit();
                                        QcAppliction.nickname = user.getNickname();
                                    } else {
                                        userName.setText("未填写");
                                    }
                                    if (!TextUtils.isEmpty(user.getSex()) && !user.getSex().equals("null")) {
                                        editor.putString("sex", user.getSex());
                                        editor.commit();
                                        QcAppliction.sex = user.getSex();
                                    }
                                    // Stored under key "uid" and shown with an "ID: " prefix, e.g.
                                    // 12345 becomes "ID: 12345"; unlike the other fields it is not
                                    // copied into QcAppliction.
                                    if (!TextUtils.isEmpty(user.getId()) && !user.getId().equals("null")) {
                                        editor.putString("uid", user.getId());
                                        editor.commit();
                                        userId.setText("ID: " + user.getId());
                                    }
                                }
                            } else {
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the views keep their previous text.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only for the 1041 request with updateState "yes"; a cancelled editor that
        // returns null data is skipped.
        if (requestCode == 1041 && data != null && "yes".equals(data.getStringExtra("updateState"))) {
            if (data.getStringExtra("updateState") != null) {
                netRequestUtil.userInfo(handler, 1007);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnButtonClickListener.
        pListener = (OnButtonClickListener) activity;
    }
}
