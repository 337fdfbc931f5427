/*
 * Shared FragmentActivity base for other activities; it adds nothing of its own.
 */
package com.vellator.quchuan.activities;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
