/*
 * Fits the pull-to-refresh base to a plain ScrollView: the base builds the view through
 * createRefreshableView and asks the two isReadyFor methods whether a pull may begin.
 */
package com.vellator.quchuan.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // No child means nothing scrolls, so a pull at the end is allowed; otherwise, with a child
        // 1200 tall in a view 800 tall, it is allowed from scrollY 400.
        return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
