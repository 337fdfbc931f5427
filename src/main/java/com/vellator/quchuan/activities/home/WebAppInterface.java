/*
 * Lets page JavaScript call finish() to close the hosting activity, which the constructor casts
 * from the given Context to CanNotHBActivity.
 */
package com.vellator.quchuan.activities.home;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
	private Context context;
	CanNotHBActivity canNotHBActivity;
	public WebAppInterface(Context context){
		this.context=context;
		canNotHBActivity = (CanNotHBActivity) context;
	}
	@JavascriptInterface
	public void finish(){
		canNotHBActivity.finish();
	}
}
