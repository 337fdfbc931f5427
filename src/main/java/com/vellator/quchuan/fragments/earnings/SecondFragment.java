/*
 * Displays the three strings passed to changeUI, two of them with fixed suffixes, and animates an
 * AnimationView1 with a random value on every update.
 */
package com.vellator.quchuan.fragments.earnings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.views.AnimationView1;

import java.util.Random;

public class SecondFragment extends Fragment {
    private TextView taskCount;
    private TextView taskPoint;
    private TextView taskRead;
    private AnimationView1 animationView;
    private ViewPager viewPager;
    protected boolean isCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_second_earnings, container, false);

        taskCount = (TextView) ret.findViewById(R.id.txt_task_count);
        taskPoint = (TextView) ret.findViewById(R.id.txt_task_point);
        TextPaint tp = taskPoint.getPaint();
        tp.setFakeBoldText(true);
        taskRead = (TextView) ret.findViewById(R.id.txt_task_read);
        animationView = (AnimationView1) ret.findViewById(R.id.animationview_second);
        // This is set only after every view is bound, so a caller can test isCreated before
        // calling changeUI and avoid null views.
        isCreated = true;
        return ret;
    }

    public void changeUI(String count, String point,String read) {
        Random random = new Random();
        // nextInt(88) gives 0 to 87, which shifts to 10 to 97.
        int nub = random.nextInt(88) + 10;
        animationView.setValue(nub, true);
        // The values arrive as strings and are shown with fixed suffixes; for example, "5" becomes
        // "5个任务".
        taskCount.setText(count+"个任务");
        taskPoint.setText(point);
        taskRead.setText(read+"次阅读");
    }
}
