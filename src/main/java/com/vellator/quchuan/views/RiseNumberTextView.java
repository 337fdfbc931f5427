/*
 * Animates its text counting up from 0 to a target number. withNumber sets the target and whether
 * it is shown as an integer or with two decimals. setDuration and setOnEndListener set the timing
 * and the end callback, and start then runs the animation. Settings changed while an animation
 * runs apply only to the next start.
 */
package com.vellator.quchuan.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellator.quchuan.interfaces.IRiseNumber;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView implements IRiseNumber {

    public interface EndListener {
        void onEndFinish();
    }

    private float number;
    private boolean isInt;
    private long duration = 1000;
    private EndListener endListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        if (animator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise show the old target and call the end listener.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The exact target is set at the end, so the final text always shows it.
                show(number);
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    private void show(float value) {
        // Integer mode truncates the animated value; decimal mode always shows two places, so 0.5
        // shows as 0.50 and 3.14159 as 3.14.
        setText(isInt ? String.valueOf((int) value) : new DecimalFormat("##0.00").format(value));
    }

    @Override
    public void withNumber(int number) {
        this.number = number;
        isInt = true;
    }

    @Override
    public void withNumber(float number) {
        this.number = number;
        isInt = false;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setOnEndListener(EndListener callback) {
        endListener = callback;
    }
}
