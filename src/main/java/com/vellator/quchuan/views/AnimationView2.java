package com.vellator.quchuan.views;

import android.content.Context;
import android.util.AttributeSet;

/** The same gauge as AnimationView1 without the needle. */
public class AnimationView2 extends AnimationView1 {

    public AnimationView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        showNeedle = false;
    }
}
