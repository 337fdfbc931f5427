/*
 * Shows a pull-to-refresh list of hot tasks loaded through NetRequestUtil, plus shortcut views
 * that open the notice, red-packet, task-lobby and invite screens. Each network call is given the
 * shared handler and a request code. The handler switches on msg.arg1 and reads msg.obj as the
 * JSON reply text. It parses replies into the tasks, bannels or timeRedPacket fields, and for
 * red-packet and notice replies it also writes to the "user" SharedPreferences and to QcAppliction
 * static fields. onCreateView must run before any reply arrives, because it creates the editor and
 * the views that the handler and the click listeners use.
 */
package com.vellator.quchuan.fragments.earnings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.home.HBaoActivity;
import com.vellator.quchuan.activities.home.NoticeActivity;
import com.vellator.quchuan.activities.home.NoticesActivity;
import com.vellator.quchuan.activities.home.StartShareActivity;
import com.vellator.quchuan.activities.home.TaskLobbyActivity;
import com.vellator.quchuan.activities.person.TuiGuangActivity;
import com.vellator.quchuan.adapters.home.HotTaskAdapter;
import com.vellator.quchuan.entities.Bannel;
import com.vellator.quchuan.entities.Notice;
import com.vellator.quchuan.entities.Task;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.tools.ToolUnit;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.MyListView;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;
import com.vellator.quchuan.views.refresh.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每天分享赚钱页页
 */
public class ShareTaskFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request codes travel in msg.arg1 and select a branch in the handler, so each must stay
     * distinct; REQUEST_CLICK is instead used as the startActivityForResult request code.
     */
    private static final int REQUEST_BANNELS_HOT = 1012;
    private static final int REQUEST_PKT_STATUS = 1013;
    private static final int REQUEST_NOTICES = 1042;
    private static final int REQUEST_HOTTASK = 1020;
    private static final int REQUEST_CLICK = 1037;
    /**
     * Both are set in onCreateView; the handler commits through editor, so a reply handled before
     * onCreateView would find it null.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private RadioGroup radioGroup;//标题按钮组
    /**
     * Set to true at the end of onCreateView, after the first hot-task request has been started.
     */
    protected boolean isCreated = false;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment, so replies run there, where views and toasts can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity; every branch needs a
            // Context for toasts or intents, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            JSONObject jsonObject;
            switch (msg.arg1) {
                case REQUEST_HOTTASK:
                    try {
                        // A null or empty body is treated as a connection failure and a toast is
                        // shown instead of parsing.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Code 1 means success; any other code is handed to SysToastData,
                            // which chooses the message to show.
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("recordList");
                                // Clearing before refilling makes a refresh replace the list
                                // instead of appending; the adapter holds this same list object,
                                // so notifyDataSetChanged is enough to redraw.
                                tasks.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Task task = new Task();
                                    // Entries whose fromJson returns false are skipped rather than
                                    // added half-filled.
                                    if (task.fromJson(jsonArray.getJSONObject(i))) {
                                        tasks.add(task);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success, error codes, empty bodies and JSON errors alike, so
                    // the pull-to-refresh header always closes.
                    scrollView.onRefreshComplete();
                    break;
                case REQUEST_BANNELS_HOT:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("bannelItems");
                                // Unlike tasks, bannels is not cleared first, so each successful
                                // reply adds its items after the existing ones.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Bannel bannel = new Bannel();
                                    if (bannel.fromJson(object)) {
                                        bannels.add(bannel);
                                    }
                                }
                            } else {
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_PKT_STATUS:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Code 3002 stamps the server-adjusted time and hour into both
                            // preferences and QcAppliction; the data array below is read whatever
                            // the code is.
                            if (code == 3002) {
                                // timeDelay is an offset added to the local clock; nowTime and now
                                // come from two separate clock reads, so they can differ by a few
                                // milliseconds.
                                String nowTime = ToolDate.getDate(System.currentTimeMillis() + QcAppliction.timeDelay);
                                long now = System.currentTimeMillis() + QcAppliction.timeDelay;
                                Date date = new Date(now);
                                // getHours returns the hour of day, 0 to 23, in the default time
                                // zone.
                                int hour = date.getHours();
                                editor.putString("hbTime", nowTime);
                                QcAppliction.hbTime = nowTime;
                                editor.putInt("qhbTimes", hour);
                                QcAppliction.qhbTimes = hour;
                                editor.commit();
                            }
                            // If the reply has no "data" array, a JSONException is thrown and
                            // caught below, leaving timeRedPacket unchanged.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            timeRedPacket.clear();
                            // The loop runs one step past the array so the extra pass appends 24
                            // as the end of the day, e.g. data [8, 12, 20] becomes [8, 12, 20,
                            // 24].
                            for (int i = 0; i < jsonArray.length() + 1; i++) {
                                if (i == jsonArray.length()) {
                                    timeRedPacket.add(24);
                                } else {
                                    timeRedPacket.add(jsonArray.getInt(i));
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_NOTICES: // 最新公告
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Notice nte = new Notice();
                                // A notice is shown only if it parses and its id differs from the
                                // stored one; the id is committed before launching, so the same
                                // notice is not opened again, even after a restart.
                                if (nte.fromJson(data) && nte.getId() != QcAppliction.noticeId) {
                                    editor.putInt("noticeId", nte.getId());
                                    editor.commit();
                                    QcAppliction.noticeId = nte.getId();
                                    Intent intentPush = new Intent(getActivity(), NoticeActivity.class);
                                    intentPush.putExtra("title", nte.getTitle());
                                    intentPush.putExtra("description", nte.getDescription());
                                    intentPush.putExtra("createTime", nte.getCreateTime());
                                    intentPush.putExtra("id", nte.getId());
                                    intentPush.putExtra("pic", nte.getPic());
                                    intentPush.putExtra("url", nte.getUrl());
                                    intentPush.putExtra("type", nte.getType());
                                    getActivity().startActivity(intentPush);
                                }
                            } else {
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题", Toast.LENGTH_SHORT).show();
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
    private PullToRefreshScrollView scrollView;
    private MyListView listView;
    private HotTaskAdapter adapter;
    private TimeCount time;
    private TimeCount2 timeCount2;
    /**
     * Set to 1 when TimeCount finishes.
     */
    private int qhbStatus = 2;//0 距离领取时间，1.可领取，2，已领取
    /**
     * Holds the hours from the red-packet reply with 24 appended as the final entry.
     */
    private ArrayList<Integer> timeRedPacket = new ArrayList<>();//一整天领取时间段
    /**
     * Sent unchanged as the "isCallback" string extra to StartShareActivity.
     */
    private String isCallback = "true";
    /**
     * Both are overwritten on each accepted list tap and then placed in the intent.
     */
    private String taskId;
    private String taskPoint;

    private NetRequestUtil netRequestUtil = new NetRequestUtil();
    private List<Bannel> bannels = new LinkedList<>();
    private List<Task> tasks = new LinkedList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MODE_PRIVATE is a static constant read through the activity instance; "user" is the
        // preferences file that the handler's noticeId and red-packet keys go into.
        preferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
        editor = preferences.edit();
        View ret = inflater.inflate(R.layout.fragment_share_task, container, false);
        initView(ret);
        /**
         * 获取首页数据
         */
        netRequestUtil.hotTask(handler, REQUEST_HOTTASK, "", "");
        isCreated = true;
        return ret;
    }

    /**
     * 获取红包领取时间
     */
    private void getPktstatus() {
        // The same timestamp string is used in the signature and sent with the request, so the
        // signed text and the sent value match.
        String timestamp = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
        // Builds "packetStatus:key=…:hashId=<hashId>:timestamp=<timestamp>", with ':' between the
        // parts, and MD5-hashes it with MD52 to form the sign.
        StringBuffer sb = new StringBuffer("packetStatus").append(":")
                .append("key=API_SIGN_KEY").append(":")
                .append("hashId=").append(QcAppliction.hashId).append(":")
                .append("timestamp=").append(timestamp);
        String sign = MD52.GetMD5Code(sb.toString());
        netRequestUtil.pktStatus(handler, REQUEST_PKT_STATUS, sign, timestamp);
    }

    private void initView(View ret) {
        scrollView = (PullToRefreshScrollView) ret.findViewById(R.id.scrollview_home);
        listView = (MyListView) ret.findViewById(R.id.listView_home);
        // The adapter wraps the same tasks list that the REQUEST_HOTTASK branch clears and
        // refills.
        adapter = new HotTaskAdapter(getActivity(), tasks);
        listView.setAdapter(adapter);
        // Keeps the nested list from taking focus inside the scroll view.
        listView.setFocusable(false);
        listView.setOnItemClickListener(this);
        // Only pull-from-top refresh is enabled; there is no load-more at the bottom.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//不能加载更多
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The request starts 1000 ms after the pull; the spinner stays until the handler
                // calls onRefreshComplete.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        netRequestUtil.hotTask(handler, REQUEST_HOTTASK, "", "");
                    }
                }, 1000);
            }
        });
        radioGroup = (RadioGroup) ret.findViewById(R.id.earn_tab_bar);
        ret.findViewById(R.id.img_notice).setOnClickListener(this);
        ret.findViewById(R.id.linear_qhb).setOnClickListener(this);
        ret.findViewById(R.id.linear_task_tobby).setOnClickListener(this);
        ret.findViewById(R.id.linear_invited).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rapid repeat taps are ignored, so one tap launches StartShareActivity only once.
        if (!CaclUtils.isFastDoubleClick()) {
            taskId = tasks.get(position).getId() + "";
            // Status 3 gets the no-reward text; any other status shows the point value formatted
            // by ToolUnit.remainPoint2 inside "浏览奖励…元".
            if (tasks.get(position).getStatus() != 3) {
                taskPoint = "浏览奖励" + ToolUnit.remainPoint2(tasks.get(position).getPoint()) + "元";
            } else {
                taskPoint = "浏览无奖励";
            }
            Intent intent = new Intent(getActivity(), StartShareActivity.class);
            intent.putExtra("taskPoint", taskPoint);
            intent.putExtra("isCallback", isCallback);
            intent.putExtra("id", taskId);
            // Remaining reads are limitRead minus readCount, e.g. 100 and 37 give 63.
            intent.putExtra("remain", tasks.get(position).getLimitRead() - tasks.get(position).getReadCount());
            startActivityForResult(intent, REQUEST_CLICK);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding cancels the countdown and drops the reference; showing the fragment again does
        // not start a new one here.
        if (hidden) {
            if (time != null) {
                time.cancel();
                time = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also stopped when the fragment stops, so the timer does not keep ticking while off
        // screen.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Each case wraps its intent in braces so the local names stay scoped, and the break
        // follows the block.
        switch (view.getId()) {
            case R.id.img_notice: {
                Intent noticesIntent = new Intent(getActivity(), NoticesActivity.class);
                startActivity(noticesIntent);
            }
            break;
            case R.id.linear_qhb: {
                Intent intent = new Intent(getActivity(), HBaoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_task_tobby: {
                Intent taskLobbyIntent = new Intent(getActivity(), TaskLobbyActivity.class);
                // Only the task lobby is opened for a result, reusing REQUEST_CLICK; the other
                // shortcuts use plain startActivity.
                startActivityForResult(taskLobbyIntent, REQUEST_CLICK);
            }
            break;
            case R.id.linear_invited: {
                Intent tuiGuangIntent = new Intent(getActivity(), TuiGuangActivity.class);
                startActivity(tuiGuangIntent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * CountDownTimer whose tick and finish callbacks take no action; TimeCount.onFinish starts a
     * 5-second instance with 1-second ticks.
     */
    class TimeCount2 extends CountDownTimer {
        public TimeCount2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Countdown to the next red-packet window: finishing marks it claimable, and each tick builds
     * HTML text with the numbers in red.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            qhbStatus = 1;
            // Any earlier TimeCount2 is cancelled and dropped before a new one is made, so two
            // never run at once.
            if (timeCount2 != null) {
                timeCount2.cancel();
                timeCount2 = null;
            }
            long now = System.currentTimeMillis() + QcAppliction.timeDelay;
            Date date = new Date(now);
            int minute = date.getMinutes();
            int seconds = date.getSeconds();
            // For example, at minute 3 and second 20 this gives (10-3-1)*60000 + (60-20+1)*1000 =
            // 360000 + 41000 = 401000 ms.
            int remainMillis = (10 - minute - 1) * 60 * 1000 + (60 - seconds + 1) * 1000;
            timeCount2 = new TimeCount2(5000, 1000);
            timeCount2.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String longTime;
            // minute is total minutes mod 60 and hour is total whole hours, e.g. 5,430,000 ms
            // gives 90 minutes, so hour 1 and minute 30, shown as "1小时30分".
            int minute = (int) (millisUntilFinished / (1000 * 60)) % 60;
            int hour = (int) (millisUntilFinished / (1000 * 60 * 60));
            if (hour > 0) {
                longTime = "倒计时:" + "<font color=\"red\">" + hour + "</font>小时"
                        + "<font color=\"red\">" + minute + "</font>分";
            } else if (minute > 0) {
                longTime = "倒计时:" + "<font color=\"red\">" + minute + "</font>分钟"
                        + "<font color=\"red\">" + ((millisUntilFinished / 1000) % 60) + "</font>s";
            } else {
                // Under a minute, only whole seconds are shown; integer division rounds down, so
                // 59,999 ms shows 59.
                longTime = "倒计时:" + "<font color=\"red\">" + millisUntilFinished / 1000 + "</font>s";
            }
        }
    }

}
