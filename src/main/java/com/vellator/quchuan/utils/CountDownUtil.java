/*
 * A CountDownTimer whose finish zeroes qhbTimes both in the QcAppliction static field and in the
 * "user" preferences file; ticks do nothing.
 */
package com.vellator.quchuan.utils;

import android.content.Context;
import android.os.CountDownTimer;

import com.vellator.quchuan.QcAppliction;

// 倒计时到零点：新的一天重置抢红包场次
public class CountDownUtil extends CountDownTimer {
    private Context context;

    public CountDownUtil(long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        QcAppliction.qhbTimes = 0;
        // Same file and key style as ToolSharepreference; commit() writes synchronously.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("qhbTimes", 0).commit();
    }
}
