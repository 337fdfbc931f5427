/*
 * Help center page that reuses HomeShareActivity and gives it the help page address and title
 * through its own intent.
 */
package com.vellator.quchuan.activities.person;

import android.os.Bundle;

import com.vellator.quchuan.activities.home.HomeShareActivity;
import com.vellator.quchuan.utils.HttpUtil;

/**
 * 帮助中心：网页详情页，加载帮助页面
 */
public class HelpCenterActivity extends HomeShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are added before super.onCreate, so they are already on the intent when the
        // parent's onCreate runs.
        getIntent().putExtra("wUrl", HttpUtil.root() + "public/system/helper").putExtra("title", "帮助中心");
        super.onCreate(savedInstanceState);
    }
}
