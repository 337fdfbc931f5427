/*
 * Earnings summary filled from JSON. All three integer keys are required.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEarn extends BaseEntity {

	private int mayPoint;// 余额
	private int totdayPoint;// 今日收益
	private int todayApprentice;// 今日徒弟

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// If a later key is missing, earlier fields keep their new values and the method
			// returns false.
			try {
				mayPoint = jsonObject.getInt("mayPoint");
				totdayPoint = jsonObject.getInt("totdayPoint");
				todayApprentice = jsonObject.getInt("todayApprentice");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public int getMayPoint() {
		return mayPoint;
	}

	public int getTotdayPoint() {
		return totdayPoint;
	}

	public int getTodayApprentice() {
		return todayApprentice;
	}
}
