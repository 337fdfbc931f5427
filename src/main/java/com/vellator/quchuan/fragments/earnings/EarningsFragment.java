/*
 * Hosts a two-page ViewPager of task fragments under a radio-button tab bar and keeps the two in
 * step. InitView wires both listeners and builds the pager. Choosing the share tab turns the pager
 * to page 0, while choosing the try tab opens the JYOfferWall screen instead of turning a page.
 * Selecting a page checks the radio button at the same index.
 */
package com.vellator.quchuan.fragments.earnings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vellator.quchuan.R;
import com.vellator.quchuan.adapters.MyFragmentPagerAdapter;
import com.jy.func.JYOfferWall;

import java.util.ArrayList;

//赚取
public class EarningsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private ViewPager mPager;//页卡内容
    private RadioGroup radioGroup;
    private ArrayList<Fragment> fragmentsList;
    private TryTaskFragment fragment1;
    private ShareTaskFragment fragment2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_2_earnings, container, false);
        InitView(view);
        return view;
    }

    /**
     * Both callbacks read mPager and radioGroup, which are assigned only here, so this must run
     * before either listener can fire.
     */
    private void InitView(View parentView) {
        radioGroup = (RadioGroup) parentView.findViewById(R.id.earn_tab_bar);
        radioGroup.setOnCheckedChangeListener(this);
        mPager = (ViewPager) parentView.findViewById(R.id.vPager);
        mPager.setOnPageChangeListener(this);
        fragmentsList = new ArrayList<>();
        fragment1 = new TryTaskFragment();
        fragment2 = new ShareTaskFragment();

        // The share fragment is added first so it sits at page 0, matching the earn_tab_share case
        // in onCheckedChanged; the try fragment becomes page 1.
        fragmentsList.add(fragment2);
        fragmentsList.add(fragment1);
        mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
    }

    /**
     * 单选按钮组件的切换监听方法
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        switch (checkId) {
            case R.id.earn_tab_share:
                mPager.setCurrentItem(0);
                break;
            case R.id.earn_tab_try:
                // The try tab leaves the pager where it is and shows the offer wall from the
                // hosting activity.
                JYOfferWall.getInstance(getActivity()).showOfferWall(getActivity());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 页面切换监听方法
     */
    @Override
    public void onPageSelected(int position) {
        //先取得子RadioButton元素实例
        RadioButton currentRadio = (RadioButton) radioGroup.getChildAt(position);
        //再将子RadioButton元素选中
        currentRadio.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
