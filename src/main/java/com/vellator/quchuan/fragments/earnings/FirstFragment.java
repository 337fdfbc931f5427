/*
 * Displays the two strings passed to changeUI, putting a fixed label before the first, and
 * animates an AnimationView2 with a random value on every update.
 */
package com.vellator.quchuan.fragments.earnings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.views.AnimationView2;

import java.util.Random;

public class FirstFragment extends Fragment {
    private TextView mayPoint;
    private TextView totdayPoint;
    private ViewPager viewPager;
    private AnimationView2 animationView1;
    protected boolean isCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_first_earnings, container, false);
        mayPoint = (TextView) ret.findViewById(R.id.txt_may_point);
        totdayPoint = (TextView) ret.findViewById(R.id.txt_totday_point);
        totdayPoint.getPaint().setFakeBoldText(true);
        animationView1 = (AnimationView2) ret.findViewById(R.id.animationview_first);

        return ret;
    }

    /**
     * The views are bound in onCreateView, so calling this before then dereferences null fields.
     */
    public void changeUI(String may,String today){
        mayPoint.setText("可用余额"+may);
        totdayPoint.setText(today);
        Random random = new Random();
        // nextInt(88) yields 0 to 87, so nub falls in 10 to 97; for example, a draw of 0 gives 10.
        int nub = random.nextInt(88)+10;
        animationView1.setValue(nub,true);
    }

}
