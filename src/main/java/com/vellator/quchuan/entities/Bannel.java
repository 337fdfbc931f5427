/*
 * Banner entry filled from JSON. pic and type are required and the other keys are optional.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Bannel extends BaseEntity {

	private String title;
	private String pic;// 图片地址
	private String url;// 点击打开的地址
	private int type;

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		// A missing pic or type returns false, but title, which is read first, stays set. Missing
		// optional strings become "".
		if (jsonObject != null) {
			try {
				title = jsonObject.optString("title");
				pic = jsonObject.getString("pic");
				url = jsonObject.optString("url");
				type = jsonObject.getInt("type");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}
}
