/*
 * A vertical LinearLayout that stacks a header, the child from createRefreshableView, and a
 * footer. Touch events pass through pull both when intercepted and when handled. A drag past the
 * touch slop starts a pull only at an edge that the subclass reports ready and that the mode
 * allows. Releasing past the threshold sets refreshing, shows the progress state and notifies
 * whichever listener is registered. No new pull starts until onRefreshComplete runs.
 */
package com.vellator.quchuan.views.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellator.quchuan.R;

/**
 * 包住可刷新的视图，带头部（在顶端下拉）和尾部（在底端上拉）。
 * 拉过阈值后松手，显示头部或尾部并回调监听器；
 * onRefreshComplete 再把它们收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 序号即 attrs.xml 中 ptrMode 的值 */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String[] START_LABELS = {"下拉刷新", "松开刷新", "正在刷新..."};
    private static final String[] END_LABELS = {"上拉加载更多", "松开加载更多", "正在加载..."};

    private final T refreshableView;
    private final View header, footer;
    private final int touchSlop, threshold;
    private Mode mode;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private float downY;
    private int pulling; // 1：在顶端下拉，-1：在底端上拉
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // The & 3 keeps any XML value within 0..3, so 5 maps to 1, PULL_FROM_START, which is also
        // the default.
        mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 1) & 3];
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, for example 120 px on a density-2 screen.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Header and footer inflate the same layout, so both have the text and progress ids that
        // show looks up.
        header = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
        footer = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        // Created before any child is added, because the overridden addView sends every XML child
        // into it.
        refreshableView = createRefreshableView(context);
        // addViewInLayout skips the overridden addView, which would otherwise put these views
        // inside the refreshable view. Height 0 with weight 1 gives the child all the space the
        // header and footer leave.
        addViewInLayout(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // By default the header goes in at index 0, above the child; subclasses may place it
        // elsewhere.
        addHeader(header);
        addViewInLayout(footer, -1, footer.getLayoutParams());
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected void addHeader(View header) {
        addViewInLayout(header, 0, header.getLayoutParams());
    }

    /** XML 中声明的子视图放进可刷新的视图 */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting either kind of listener clears the other, so at most one is active.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public boolean isHeaderShown() {
        return header.getVisibility() == VISIBLE;
    }

    public boolean isFooterShown() {
        return footer.getVisibility() == VISIBLE;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // Only the header's sub text is set here; the footer's keeps whatever the layout gives it.
        TextView sub = (TextView) header.findViewById(R.id.pull_to_refresh_sub_text);
        sub.setText(label);
        sub.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /**
     * Call when the listener's work is done; until then refreshing blocks every new pull.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a pull has started, pull returns true, so the gesture is taken from the child.
        return pull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pull(event);
        // Consuming events whenever the mode is enabled keeps the MOVE and UP events coming after
        // DOWN.
        return mode != Mode.DISABLED;
    }

    private boolean pull(MotionEvent event) {
        // dy is measured from the last DOWN; on DOWN itself it is computed before downY is reset
        // and then ignored.
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0 && !refreshing) {
                    // The direction is fixed once per gesture and kept until UP or CANCEL, even if
                    // the finger moves back.
                    if (dy > touchSlop && mode.start() && isReadyForPullStart()) {
                        pulling = 1;
                    } else if (dy < -touchSlop && mode.end() && isReadyForPullEnd()) {
                        pulling = -1;
                    }
                }
                if (pulling != 0) {
                    // dy * pulling is the distance in the pull's own direction: pulling -1 with dy
                    // -130 gives 130, which passes a 120 px threshold, so the release label shows.
                    show(dy * pulling >= threshold ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == 0) {
                    break;
                }
                // CANCEL never refreshes, and neither does a release short of the threshold; both
                // only hide the shown view.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dy * pulling >= threshold) {
                    refreshing = true;
                    show(2);
                    // pulling still holds the direction here and is reset only afterwards.
                    notifyRefresh(pulling > 0);
                } else {
                    (pulling > 0 ? header : footer).setVisibility(GONE);
                }
                pulling = 0;
                // The UP that ends a pull is consumed, so the child does not also treat it as a
                // click.
                return true;
        }
        return pulling != 0;
    }

    private void show(int state) {
        // Needs pulling to be non-zero. state indexes the label arrays: 0 for pulling, 1 for
        // release, and 2 for refreshing with progress shown.
        View view = pulling > 0 ? header : footer;
        view.setVisibility(VISIBLE);
        ((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText((pulling > 0 ? START_LABELS : END_LABELS)[state]);
        view.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == 2 ? VISIBLE : GONE);
    }

    private void notifyRefresh(boolean start) {
        // If both were somehow set, the two-callback listener would win.
        if (onRefreshListener2 != null) {
            if (start) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
