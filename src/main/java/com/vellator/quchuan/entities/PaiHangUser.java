/*
 * Ranking entry filled from JSON. point is required and nickname is optional.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class PaiHangUser extends BaseEntity {

	private String nickname;
	private int point;// 累计收益

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// A missing point returns false with nickname already set.
			try {
				nickname = jsonObject.optString("nickname");
				point = jsonObject.getInt("point");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public String getNickname() {
		return nickname;
	}

	public int getPoint() {
		return point;
	}
}
