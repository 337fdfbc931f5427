/*
 * Draws a gauge: an outer progress arc over a track, a thinner inner pair of arcs, a needle and
 * the value as text, all on the same 270-degree span. Colours, max, units and the bottom-track
 * setting are read once from the VelocimeterView attributes in the constructor. setValue changes
 * the field shown either at once or through a one-second animation. Each change invalidates the
 * view, so onDraw rebuilds every element from shown.
 */
package com.vellator.quchuan.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellator.quchuan.R;

/** 仪表盘（styleable VelocimeterView）：270 度的表盘、进度弧、指针和数字 */
public class AnimationView1 extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock, so the span starts at 135 (lower left) and ends
     * at 45 (lower right), leaving the bottom open.
     */
    private static final float START = 135, SWEEP = 270;
    protected boolean showNeedle = true;
    private final int insideColor, externalColor, bottomColor, internalColor;
    private final int needleColor, needleBlurColor, progressBlurColor;
    private final int max;
    private final String units;
    private final boolean showBottomBar;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float shown;
    private ValueAnimator animator;

    public AnimationView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VelocimeterView);
        insideColor = a.getColor(R.styleable.VelocimeterView_inside_progress_color, Color.WHITE);
        externalColor = a.getColor(R.styleable.VelocimeterView_external_progress_color, 0xFFFF5A5A);
        progressBlurColor = a.getColor(R.styleable.VelocimeterView_progress_blur_color, 0x66FF5A5A);
        bottomColor = a.getColor(R.styleable.VelocimeterView_bottom_velocimeter_color, 0x33000000);
        internalColor = a.getColor(R.styleable.VelocimeterView_internal_velocimeter_color, 0x66FFFFFF);
        needleColor = a.getColor(R.styleable.VelocimeterView_needle_color, Color.WHITE);
        needleBlurColor = a.getColor(R.styleable.VelocimeterView_needle_blur_color, 0x66FFFFFF);
        textPaint.setColor(a.getColor(R.styleable.VelocimeterView_digital_number_color, Color.WHITE));
        int numberBlurColor = a.getColor(R.styleable.VelocimeterView_digital_number_blur_color, 0x66FFFFFF);
        max = a.getInt(R.styleable.VelocimeterView_max, 100);
        String u = a.getString(R.styleable.VelocimeterView_units);
        units = u == null ? "" : u;
        showBottomBar = a.getBoolean(R.styleable.VelocimeterView_show_bottom_bar, true);
        a.recycle();
        // With hardware acceleration, older Android versions ignore shadow layers on anything but
        // text; the software layer keeps the glows on the arcs and the needle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(6, 0, 0, numberBlurColor);
    }

    /**
     * A running animation is cancelled first, and the new one starts from the current shown value,
     * so a change mid-animation continues from where the needle is.
     */
    public void setValue(int value, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            shown = value;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(shown, value);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Worked example: in a 280 by 280 view the stroke is 20 and r is 120; with max 100 and
        // shown 50 the sweep is 135, the needle angle is 270 and points straight up, and the inner
        // arcs sit at radius 90.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14, cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = size / 2 - stroke;
        // shown is clamped to 0..max for the arcs only; the text below prints the unclamped value,
        // truncated to an int.
        float sweep = SWEEP * Math.max(0, Math.min(shown, max)) / max;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        arcPaint.setStrokeWidth(stroke);
        if (showBottomBar) {
            arc(canvas, bottomColor, 0, SWEEP);
        }
        arc(canvas, externalColor, progressBlurColor, sweep);
        // r and oval shrink together by 1.5 strokes, so the inner arcs and the needle length share
        // the inner radius.
        r -= stroke * 1.5f;
        oval.inset(stroke * 1.5f, stroke * 1.5f);
        arcPaint.setStrokeWidth(stroke / 3);
        arc(canvas, internalColor, 0, SWEEP);
        arc(canvas, insideColor, 0, sweep);
        if (showNeedle) {
            double angle = Math.toRadians(START + sweep);
            arcPaint.setColor(needleColor);
            // The needle is drawn with arcPaint, so its shadow is cleared afterwards to keep it
            // off later drawing.
            arcPaint.setShadowLayer(stroke / 2, 0, 0, needleBlurColor);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * r, cy + (float) Math.sin(angle) * r, arcPaint);
            arcPaint.clearShadowLayer();
        }
        textPaint.setTextSize(size / 6);
        canvas.drawText((int) shown + units, cx, cy + r * 0.8f, textPaint);
    }

    /**
     * A blurColor of 0 means no glow, and the shadow is cleared after every arc so that one arc's
     * glow never carries over to the next.
     */
    private void arc(Canvas canvas, int color, int blurColor, float sweep) {
        arcPaint.setColor(color);
        if (blurColor != 0) {
            arcPaint.setShadowLayer(arcPaint.getStrokeWidth() / 2, 0, 0, blurColor);
        }
        canvas.drawArc(oval, START, sweep, false, arcPaint);
        arcPaint.clearShadowLayer();
    }
}
