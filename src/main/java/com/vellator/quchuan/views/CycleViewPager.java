/*
 * A Fragment that shows caller-supplied ImageViews in a ViewPager, with optional cycling and
 * auto-advance. setData copies the views, keeps the banner list and attaches click handlers that
 * map each page to its banner. show installs the adapter only when both the pager and the data
 * exist, so setData may come before or after onCreateView. setWheel starts or stops a Handler loop
 * that moves one page forward every time milliseconds.
 */
package com.vellator.quchuan.views;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellator.quchuan.entities.Bannel;

import java.util.ArrayList;
import java.util.List;

/** 轮播图。循环模式下，首位多放一张最后一张图的副本，末位多放一张第一张图的副本 */
public class CycleViewPager extends Fragment {

    public interface ImageCycleViewListener {
        void onImageClick(Bannel info, int position, View imageView);
    }

    private ViewPager viewPager;
    private final List<ImageView> views = new ArrayList<ImageView>();
    private List<Bannel> infos = new ArrayList<Bannel>();
    private ImageCycleViewListener listener;
    private boolean isCycle;
    private int time = 5000;
    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && views.size() > 1) {
                // Without cycling, the last page wraps to 0 (with three views, 2 goes to 0). With
                // five cycle views, page 3 goes to the copy at 4, and the idle listener then jumps
                // to 1.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
            }
            // It reschedules itself even when it cannot advance, so the loop runs until its
            // callbacks are removed.
            handler.postDelayed(this, time);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(getActivity());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // For views [copy of C, A, B, C, copy of A], last is 4: stopping on 0 jumps
                // without animation to 3, and stopping on 4 jumps to 1.
                int last = views.size() - 1;
                int current = viewPager.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle) {
                    // 停在副本上：跳到它所复制的那一页
                    if (current == 0) {
                        viewPager.setCurrentItem(last - 1, false);
                    } else if (current == last) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        show();
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the auto-advance loop along with the view; a new view needs setWheel(true) again.
        handler.removeCallbacks(next);
        viewPager = null;
    }

    public void setData(List<ImageView> views, List<Bannel> list, ImageCycleViewListener listener) {
        this.views.clear();
        this.views.addAll(views);
        // Kept by reference, so later changes to the caller's list show up in clicks.
        this.infos = list;
        this.listener = listener;
        int n = list.size();
        // Expects n+2 views in cycle mode (copies at both ends) and n otherwise. With n=3 in cycle
        // mode, view 0 maps to position 3 and infos.get(2), view 4 to position 1 and infos.get(0).
        // The listener receives that position, which is 1-based in cycle mode.
        for (int i = 0; i < views.size(); i++) {
            int page = i;
            if (isCycle && i == 0) {
                page = n;
            } else if (isCycle && i == n + 1) {
                page = 1;
            }
            final int position = page;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CycleViewPager.this.listener != null) {
                        CycleViewPager.this.listener.onImageClick(
                                infos.get(isCycle ? position - 1 : position), position, v);
                    }
                }
            });
        }
        show();
    }

    private void show() {
        if (viewPager != null && !views.isEmpty()) {
            viewPager.setAdapter(adapter);
            // In cycle mode it starts on page 1, the first real image.
            viewPager.setCurrentItem(isCycle ? 1 : 0, false);
        }
    }

    /**
     * Call before setData and before the view is created: setData maps pages with the flag as it
     * is then, and show uses it to pick the start page.
     */
    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setWheel(boolean wheel) {
        // Removing first keeps repeated calls from running two loops at once.
        handler.removeCallbacks(next);
        if (wheel) {
            handler.postDelayed(next, time);
        }
    }

    /**
     * Read each time the loop reschedules, so a change applies from the next step.
     */
    public void setTime(int time) {
        this.time = time;
    }
}
