/*
 * Forwards app-update broadcasts to the activity that received them, chosen by the receiving
 * context's exact class: SysSettingsActivity or SplashActivtiy. The action string selects the
 * step: "updateapp" toggles touch input, "show_dialog" opens a progress bar labelled with title
 * and size, "update_dialog" advances it, "cancel_dialog" closes it. Any other context class or
 * action is ignored.
 */
package com.vellator.quchuan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellator.quchuan.SplashActivtiy;
import com.vellator.quchuan.activities.person.SysSettingsActivity;

import java.text.DecimalFormat;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, because each branch calls equals on it.
        String action = intent.getAction();

        if (action.equals("updateapp")) {
            // getClass().equals is an exact match, so a subclass of either activity gets nothing.
            if (context.getClass().equals(SysSettingsActivity.class)) {
                ((SysSettingsActivity) context).setIsCanTouch(intent.getBooleanExtra("isCantouch", false));
            } else if (context.getClass().equals(SplashActivtiy.class)) {
                ((SplashActivtiy) context).setIsCanTouch(intent.getBooleanExtra("isCantouch", false));
            }
        } else if (action.equals("show_dialog")) {
            // Total size in bytes, defaulting to 100 when the extra is missing.
            int size = intent.getIntExtra("updateTotalSize", 100);
            // Bytes to megabytes, e.g. 5242880 / 1048576 = 5.0.
            float sizef = (float) size / (1024 * 1024);
            // Keeps at least one integer digit and two decimals, so 5.0 prints "5.00" and the
            // default 100 bytes prints "0.00".
            DecimalFormat fnum = new DecimalFormat("##0.00");
            if (context.getClass().equals(SysSettingsActivity.class)) {
                ((SysSettingsActivity) context).ShowProgressBar(intent.getIntExtra("updateTotalSize", 100),intent.getStringExtra("title") + "  大小：" + fnum.format(sizef) + "MB","");
            } else if (context.getClass().equals(SplashActivtiy.class)) {
                ((SplashActivtiy) context).ShowProgressBar(intent.getIntExtra("updateTotalSize", 100),intent.getStringExtra("title") + "  大小：" + fnum.format(sizef) + "MB","");
            }
        } else if (action.equals("update_dialog")) {
            // The progress value is read from the extra key "prograss", defaulting to 0.
            if (context.getClass().equals(SysSettingsActivity.class)) {
                ((SysSettingsActivity) context).updateProgressBar("prograss", intent.getIntExtra("prograss", 0));
            } else if (context.getClass().equals(SplashActivtiy.class)) {
                ((SplashActivtiy) context).updateProgressBar("prograss", intent.getIntExtra("prograss", 0));
            }
        } else if (action.equals("cancel_dialog")) {
            if (context.getClass().equals(SysSettingsActivity.class)) {
                ((SysSettingsActivity) context).cencelProgressBar();
            } else if (context.getClass().equals(SplashActivtiy.class)) {
                ((SplashActivtiy) context).cencelProgressBar();
            }
        }
    }
}
