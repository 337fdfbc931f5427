/*
 * Goods item filled from JSON. type and point are required; title and icon are optional strings.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods extends BaseEntity {

	private int type;// 1 支付宝, 2 话费
	private String title;
	private int point;// 所需积分
	private String icon;

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// If point is missing, type and title are already set when false is returned.
			try {
				type = jsonObject.getInt("type");
				title = jsonObject.optString("title");
				point = jsonObject.getInt("point");
				icon = jsonObject.optString("icon");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getPoint() {
		return point;
	}

	public String getIcon() {
		return icon;
	}
}
