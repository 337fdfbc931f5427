/*
 * Adapts the pull wrapper to a ListView. The header becomes a list header row that cannot be
 * selected. The readiness checks test whether the list is scrolled fully to its top or bottom. The
 * remaining methods forward to the inner list.
 */
package com.vellator.quchuan.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    /** 头部是列表唯一的表头行，所以条目从位置 1 开始 */
    @Override
    protected void addHeader(View header) {
        // Wrapped in a row and added with isSelectable false, so the list cannot select or click
        // it.
        FrameLayout row = new FrameLayout(getContext());
        row.addView(header);
        getRefreshableView().addHeaderView(row, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // At the top when item 0 is showing and its top is not above the top padding; an empty
        // list with no children counts as ready.
        return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        // With no children there is no last child, so a pull from the end never starts. Otherwise
        // the last adapter position must be visible, with its bottom inside the bottom padding.
        return last != null && list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
