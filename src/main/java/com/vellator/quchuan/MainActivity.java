/*
 * Hosts the main screen, where a RadioGroup tab bar decides which of five lazily created fragments
 * is visible in one container, and a request made once at start-up may open HongBaoActivity. Every
 * tab change goes through onCheckedChanged into showFragment, whether it comes from a tap, from
 * onCreate or from a fragment's button callback. showFragment hides the previous fragment and then
 * shows or adds the chosen one. The static instance and isCreate fields expose the live activity
 * to other code; isCreate is set in onCreate and cleared in onDestroy.
 */
package com.vellator.quchuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.activities.home.HongBaoActivity;
import com.vellator.quchuan.fragments.apprentice.ApprenticeFragment;
import com.vellator.quchuan.fragments.earnings.EarningsFragment;
import com.vellator.quchuan.fragments.earnings.ExchangeFragment;
import com.vellator.quchuan.fragments.home.HomeFragment;
import com.vellator.quchuan.fragments.person.PersonFragment;
import com.vellator.quchuan.utils.NetRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：底部五个标签
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        HomeFragment.OnButtonClickListener, PersonFragment.OnButtonClickListener {
    public static MainActivity instance;
    public static boolean isCreate = false;

    private RadioGroup tabBar;
    /**
     * One slot per tab, in the order used by onCheckedChanged; a slot stays null until its tab is
     * first shown, and that instance is reused afterwards.
     */
    private Fragment[] fragments = new Fragment[5];
    /**
     * The fragment now visible, or null before the first tab is shown; showFragment hides it
     * before showing the next one.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // 不恢复旧的标签页：下面会重新添加，恢复的会与之重叠
        setContentView(R.layout.activity_main);
        instance = this;
        isCreate = true;
        tabBar = (RadioGroup) findViewById(R.id.main_tab_bar);
        // The listener must be attached before check() below, because check() fires
        // onCheckedChanged, and that call is what shows the first fragment.
        tabBar.setOnCheckedChangeListener(this);
        tabBar.check(R.id.main_tab_store);
        // The reply comes back to handler tagged with arg1 1013, and this request is made once per
        // onCreate.
        new NetRequestUtil().packetStatus(handler, 1013);
    }

    // 每日红包：1001 今天的红包待拆，1002 今天已领
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Replies with other tags and null replies are ignored; only a reply whose code is 1
            // opens HongBaoActivity, which receives the raw data string.
            if (msg.arg1 == 1013 && msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.getInt("code") == 1) {
                        Intent intent = new Intent(MainActivity.this, HongBaoActivity.class);
                        intent.putExtra("packetStatus", jsonObject.getString("data"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_tab_store:
                showFragment(0);
                break;
            case R.id.rel_second:// 赚钱
                showFragment(1);
                break;
            case R.id.main_tab_apprentice:
                showFragment(2);
                break;
            case R.id.main_tab_exchange:
                showFragment(3);
                break;
            case R.id.main_tab_person:
                showFragment(4);
                break;
        }
    }

    /**
     * Creates the fragment for index on first use, then switches in a single transaction: hide the
     * old fragment, then show the new one if it is already added or add it to the container
     * otherwise. Reselecting the visible tab returns early, so no empty transaction is committed.
     * Hiding instead of replacing keeps each fragment's views and state alive between switches.
     */
    private void showFragment(int index) {
        if (fragments[index] == null) {
            switch (index) {
                case 0:
                    fragments[0] = new HomeFragment();
                    QcAppliction.earnFragmentCreated = true;
                    break;
                case 1:
                    fragments[1] = new EarningsFragment();
                    break;
                case 2:
                    fragments[2] = new ApprenticeFragment();
                    break;
                case 3:
                    fragments[3] = new ExchangeFragment();
                    break;
                // Any index other than 0 to 3 lands here, so index 4 builds PersonFragment.
                default:
                    fragments[4] = new PersonFragment();
                    break;
            }
        }
        Fragment f = fragments[index];
        if (f == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            ft.hide(current);
        }
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.main_fragment_container, f);
        }
        ft.commit();
        // current is updated only after the commit, so the next call hides the right fragment.
        current = f;
    }

    // 首页"邀请好友"、我的"徒弟奖励"：1 切换到收徒
    @Override
    public void onButtonClickListener(int position) {
        // Checking the radio button, instead of calling showFragment directly, keeps the tab
        // highlight and the shown fragment in step, because onCheckedChanged does the switch;
        // other positions do nothing.
        if (position == 1) {
            tabBar.check(R.id.main_tab_apprentice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCreate = false;
    }
}
