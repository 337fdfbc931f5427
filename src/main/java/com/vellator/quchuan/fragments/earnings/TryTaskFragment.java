/*
 * Drives the home screen of the earnings section: a banner carousel, a pull-to-refresh list of hot
 * tasks and shortcut buttons that open other screens. Network replies come back through one
 * Handler keyed on msg.arg1. It parses each reply's JSON into the banner, red-packet-hour or task
 * lists, or opens a notice screen, then updates the views. Those lists are fields shared with the
 * adapter and the carousel, so they are cleared and refilled in place. Lifecycle callbacks pause
 * and resume the carousel's wheel and cancel the countdown timer. The countdown's finish switches
 * which red-packet screen the shortcut opens.
 */
package com.vellator.quchuan.fragments.earnings;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.home.HBao2Activity;
import com.vellator.quchuan.activities.home.HBaoActivity;
import com.vellator.quchuan.activities.home.HomeShareActivity;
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
import com.vellator.quchuan.tools.ViewFactory;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.CycleViewPager;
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
 * 首页
 *
 */
public class TryTaskFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private RadioGroup radioGroup;
    private PullToRefreshScrollView scrollView;
    private MyListView listView;
    private HotTaskAdapter adapter;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String taskPoint;
    private CycleViewPager cycleViewPager;
    /**
     * Image views handed to the carousel, rebuilt by initialize with one extra copy of a banner at
     * each end.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Set to true only at the end of onCreateView, once the views exist and the first requests
     * have been sent.
     */
    protected boolean isCreated = false;
    private String taskId;
    /**
     * Pattern "MM-dd HH:mm" gives month-day plus 24-hour time.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The switch values match the codes passed to NetRequestUtil, such as 1012 in onCreateView and
     * 1020 on pull-to-refresh. Every branch treats an empty reply string as a network failure and
     * shows a toast. A server code other than the expected one goes to SysToastData.
     */
    private Handler handler = new Handler() {
        @SuppressLint({"SimpleDateFormat"})
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity, and every branch needs
            // getActivity(), so such messages are dropped.
            if (getActivity() == null) {
                return;
            }
            JSONObject jsonObject;
            int code;
            switch (msg.arg1) {
                case 1012:// 首页头部数据
                    try {
                        // A null or empty reply reaches the else branch, so JSONObject never sees
                        // empty input here.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("bannelItems");
                                // Banners are cleared before refilling, so a failed parse later in
                                // the array leaves only the items read so far. Items whose
                                // fromJson returns false are skipped.
                                bannels.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Bannel bannel = new Bannel();
                                    if (bannel.fromJson(object)) {
                                        bannels.add(bannel);
                                    }
                                }
                                // Rebuilds the carousel from the new banner list. With zero
                                // banners initialize returns early and the old carousel stays.
                                initialize();
                            } else {
                                SysToastData.getInstance(getActivity())
                                        .toast(code);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 1013:// 红包次数
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            code = jsonObject.getInt("code");

                            // Code 3002 records the current server-adjusted time, as device time
                            // plus QcAppliction.timeDelay. It saves both the date string and the
                            // hour in preferences and in QcAppliction. The data array is still
                            // read below whatever the code is.
                            if (code == 3002) {
                                String nowTime = ToolDate.getDate(System.currentTimeMillis()
                                                + QcAppliction.timeDelay);
                                long time = System.currentTimeMillis()
                                        + QcAppliction.timeDelay;
                                Date date = new Date(time);
                                int hour = date.getHours();
                                editor.putString("hbTime", nowTime);
                                QcAppliction.hbTime = nowTime;
                                editor.putInt("qhbTimes", hour);
                                QcAppliction.qhbTimes = hour;
                                editor.commit();
                            }
                            // A missing or non-array "data" throws JSONException, which leaves
                            // timeRedPacket untouched because the clear comes after this line.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            timeRedPacket.clear();
                            // The loop runs one step past the array to append 24 as a closing
                            // hour. For example, data [10, 14, 20] gives timeRedPacket [10, 14,
                            // 20, 24], and an empty array gives [24].
                            for (int i = 0; i < jsonArray.length() + 1; i++) {
                                if (i == jsonArray.length()) {
                                    timeRedPacket.add(24);
                                } else {
                                    timeRedPacket.add(jsonArray.getInt(i));
                                }

                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1042:// 通知
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Notice nte = new Notice();
                                if (nte.fromJson(data)) {
                                    // A notice opens only when its id differs from the stored one.
                                    // The id is committed before the screen starts, so the same
                                    // notice is not shown again on the next reply.
                                    if (nte.getId() != QcAppliction.noticeId) {
                                        editor.putInt("noticeId", nte.getId());
                                        editor.commit();
                                        QcAppliction.noticeId = nte.getId();
                                        // Every notice field is copied into extras so
                                        // NoticeActivity can render it without another request.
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
                                }
                            } else {
                                SysToastData.getInstance(getActivity())
                                        .toast(code);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 1020:// 热门任务
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("recordList");
                                // tasks is the same list the adapter was built with, so clearing
                                // and refilling it here is what the list shows after
                                // notifyDataSetChanged.
                                tasks.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Task task = new Task();
                                    if (task.fromJson(jsonArray.getJSONObject(i))) {
                                        tasks.add(task);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                SysToastData.getInstance(getActivity())
                                        .toast(code);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络连接存在问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try/catch, so the pull-to-refresh spinner stops on success,
                    // error codes, empty replies and JSON failures alike.
                    scrollView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
    private TimeCount time;
    private TimeCount2 timeCount2;
    /**
     * Starts at 2, so the red-packet shortcut opens HBao2Activity until TimeCount.onFinish sets it
     * to 1.
     */
    private int qhbStatus = 2;
    /**
     * Hours filled by the 1013 reply, always ending with 24 when parsing succeeds.
     */
    private ArrayList<Integer> timeRedPacket = new ArrayList<Integer>();
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onImageClick(Bannel info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                // The shift by one matches the extra copy of the last banner that initialize puts
                // at the head of views. For three banners, views are [b2, b0, b1, b2, b0], and
                // position 1 maps to bannels[0]. Clicks are ignored unless the pager is in cycle
                // mode.
                position = position - 1;
                String wUrl = bannels.get(position).getUrl();
                String pic = bannels.get(position).getPic();
                String title = bannels.get(position).getTitle();
                int type = bannels.get(position).getType();
                // Banners with a null or empty URL do nothing on click.
                if (wUrl != null && !wUrl.equals("")) {
                    // A banner titled "邀请好友" goes to the same screen as the invite shortcut. Any
                    // other banner opens the share screen with its URL, picture, title and type.
                    if (title.equals("邀请好友")) {
                        Intent intent = new Intent(getActivity(),
                                TuiGuangActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                HomeShareActivity.class);
                        intent.putExtra("wUrl", wUrl);
                        intent.putExtra("pic", pic);
                        intent.putExtra("title", title);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                }

            }

        }
    };
    /**
     * Sent as a string extra, not a boolean, with each task opened from the list.
     */
    private String isCallback = "true";
    private NetRequestUtil netRequestUtil = new NetRequestUtil();
    /**
     * Banner list shared with the carousel and the click listener. The listener indexes into it,
     * so it must stay in step with the views passed to setData.
     */
    private List<Bannel> bannels = new LinkedList<Bannel>();
    private List<Task> tasks = new LinkedList<Task>();

    /**
     * Preferences and the editor are set up first because the 1013 and 1042 handler branches write
     * through the editor. initView runs before the first request because the 1020 branch uses
     * adapter and scrollView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        View ret = inflater.inflate(R.layout.fragment_trytask,
                container, false);
        initView(ret);
        // The reply comes back to handler as code 1012 and fills the banner carousel. The hot-task
        // list is first loaded by pull-to-refresh.
        netRequestUtil.homeData(handler, 1012);
        getPktstatus();
        isCreated = true;

        return ret;
    }

    /**
     * Builds a colon-separated string from the action name, key, hashId and server-adjusted
     * timestamp, then hashes it with MD52.GetMD5Code.
     */
    private void getPktstatus() {
        String timestamp = Long.toString(System.currentTimeMillis()
                + QcAppliction.timeDelay);
        StringBuffer sb = new StringBuffer("packetStatus");
        sb.append(":").append("key=YOUR_SIGN_KEY");
        sb.append(":").append("hashId=").append(QcAppliction.hashId);
        sb.append(":").append("timestamp=").append(timestamp);
        String signature = MD52.GetMD5Code(sb.toString());
    }

    /**
     * Binds the list to the shared tasks list and wires the shortcut buttons to onClick and the
     * list rows to onItemClick.
     */
    private void initView(View ret) {
        scrollView = (PullToRefreshScrollView) ret
                .findViewById(R.id.scrollview_home);
        listView = (MyListView) ret.findViewById(R.id.listView_home);
        adapter = new HotTaskAdapter(getActivity(), tasks);
        listView.setAdapter(adapter);
        // Stops the inner list from taking focus, which would otherwise let it steal scroll
        // position inside the pull-to-refresh scroll view.
        listView.setFocusable(false);
        listView.setOnItemClickListener(this);
        // Only pulling down from the top triggers a refresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The hot-task request is sent one second after the pull. Its 1020 reply ends the
                // refresh in the handler.
                scrollView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        netRequestUtil.hotTask(handler, 1020, "", "");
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

    /**
     * cycleViewPager is looked up from the fragment manager on each call, before the empty check.
     * Banners are laid out with wrap-around copies: last, then all in order, then first. With N
     * banners this gives N + 2 views, which the click listener's position minus one relies on.
     */
    @SuppressLint("NewApi")
    private void initialize() {

        /** 定义滚动条 **/
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        // An empty banner list would make the get(size - 1) and get(0) calls below throw, so it
        // returns before touching views.
        if (bannels.isEmpty()) {
            return;
        }
        /** 动态添加视图 **/
        views.clear();
        views.add(ViewFactory.getImageView(getActivity(), bannels
                .get(bannels.size() - 1).getPic()));

        for (int i = 0; i < bannels.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), bannels.get(i)
                    .getPic()));
        }
        views.add(ViewFactory.getImageView(getActivity(), bannels.get(0)
                .getPic()));

        // Cycle mode must be on for onImageClick to react. The wheel is turned on after setData so
        // it rotates the new views.
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, bannels, mAdCycleViewListener);
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(5000);


    }

    /**
     * Opens a task's share screen with the reward label, the task id and the reads still left. The
     * request code is 1037.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rapid repeat taps are ignored through CaclUtils.isFastDoubleClick.
        if (!CaclUtils.isFastDoubleClick()) {
            taskId = tasks.get(position).getId() + "";

            // Status 3 gets the no-reward label. Every other status shows the task's point value
            // formatted by ToolUnit.remainPoint2 followed by "元".
            if (tasks.get(position).getStatus() != 3) {
                taskPoint = "浏览奖励"
                        + ToolUnit.remainPoint2(tasks.get(position).getPoint()) + "元";
            } else {
                taskPoint = "浏览无奖励";
            }
            Intent intent = new Intent(getActivity(), StartShareActivity.class);
            intent.putExtra("taskPoint", taskPoint);
            intent.putExtra("isCallback", isCallback);
            intent.putExtra("id", taskId);
            // Remaining reads are limitRead minus readCount. For example, limit 100 with 37 read
            // sends 63.
            intent.putExtra("remain", tasks.get(position).getLimitRead() - tasks.get(position).getReadCount());
            startActivityForResult(intent, 1037);// 分享
        }

    }

    /**
     * Show and hide transactions do not call onPause or onResume on this fragment, so the carousel
     * wheel and the countdown are handled here instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {// 不在最前端显示 相当于调用了onPause();
            if (cycleViewPager != null) {
                cycleViewPager.setWheel(false);
            }
            // The timer is nulled after cancel so later checks and the stop path do not act on a
            // finished timer.
            if (time != null) {
                time.cancel();
                time = null;
            }
        } else {// 在最前端显示 相当于调用了onResume();
            if (cycleViewPager != null) {
                cycleViewPager.setWheel(true);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cycleViewPager != null) {
            cycleViewPager.setWheel(true);
        }
    }

    /**
     * Stops the carousel rotation and the countdown whenever the fragment is no longer visible.
     * onResume restarts the wheel, but not the countdown.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (cycleViewPager != null) {
            cycleViewPager.setWheel(false);
        }
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    /**
     * Each shortcut button opens its screen. The task lobby is started for a result with the same
     * 1037 code that the task list uses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_notice:// 通知
                Intent intent4 = new Intent(getActivity(), NoticesActivity.class);
                startActivity(intent4);
                break;

            case R.id.linear_qhb:// 抢红包
                // Only states 1 and 2 open a screen. Any other value makes the tap do nothing.
                if (qhbStatus == 1) {
                    Intent intent = new Intent(getActivity(), HBaoActivity.class);
                    startActivity(intent);
                } else if (qhbStatus == 2) {

                    Intent intent = new Intent(getActivity(), HBao2Activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.linear_task_tobby:// 任务大厅
                Intent intent1 = new Intent(getActivity(), TaskLobbyActivity.class);
                startActivityForResult(intent1, 1037);
                break;
            case R.id.linear_invited:// 邀请好友
                Intent intent3 = new Intent(getActivity(), TuiGuangActivity.class);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Arguments are total duration and tick interval, both in milliseconds, as CountDownTimer
         * takes them.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Switching to 1 makes the red-packet shortcut open HBaoActivity from now on.
            qhbStatus = 1;
            // Any running TimeCount2 is cancelled before a new one is made, so at most one exists
            // at a time.
            if (timeCount2 != null) {
                timeCount2.cancel();
                timeCount2 = null;
            }
            long time = System.currentTimeMillis()
                    + QcAppliction.timeDelay;
            Date date = new Date(time);
            int minute = date.getMinutes();
            int seconds = date.getSeconds();
            int remainMillis = (10 - minute - 1) * 60 * 1000 + (60 - seconds + 1) * 1000;
            // Starts a five-second countdown that ticks every second.
            timeCount2 = new TimeCount2(5000, 1000);
            timeCount2.start();
        }

        /**
         * Builds the countdown label with the numbers wrapped in red HTML font tags. The format
         * depends on how much time is left.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            // For 3,725,000 ms, hour is 1 and minute is 62 % 60, which is 2, giving the
            // hours-and-minutes form. For 125,000 ms, hour is 0 and minute is 2 with 5 seconds,
            // giving the minutes-and-seconds form. For 45,000 ms, only "45s" is shown.
            int minute = (int) ((millisUntilFinished / 60000) % 60);
            int hour = (int) (millisUntilFinished / 3600000);
            String str = "";
            if (hour > 0) {
                str = "倒计时:<font color=\"red\">" + hour + "</font>小时<font color=\"red\">" + minute + "</font>分";
            } else if (minute > 0) {
                str = "倒计时:<font color=\"red\">" + minute + "</font>分钟<font color=\"red\">" + (millisUntilFinished / 1000) % 60 + "</font>s";
            } else {
                str = "倒计时:<font color=\"red\">" + (millisUntilFinished / 1000) + "</font>s";
            }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount2 extends CountDownTimer {
        /**
         * Same duration and interval arguments as TimeCount. Its tick and finish callbacks do
         * nothing, so it only runs out its time until TimeCount.onFinish cancels or replaces it.
         */
        public TimeCount2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
