/*
 * Contract taking a target number as int or float, a duration and an end callback, then start()
 * runs it.
 */
package com.vellator.quchuan.interfaces;

import com.vellator.quchuan.views.RiseNumberTextView;

public interface IRiseNumber {

    void start();

    void withNumber(int number);

    void withNumber(float number);

    void setDuration(long duration);

    void setOnEndListener(RiseNumberTextView.EndListener callback);
}
