/*
 * A subclass that only clears the inherited showNeedle flag after the parent constructor has run.
 */
package com.vellator.quchuan.views;

import android.content.Context;
import android.util.AttributeSet;

/** 与 AnimationView1 相同的仪表盘，没有指针 */
public class AnimationView2 extends AnimationView1 {

    public AnimationView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        showNeedle = false;
    }
}
