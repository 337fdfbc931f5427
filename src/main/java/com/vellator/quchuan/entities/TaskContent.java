/*
 * Describes one piece of task content, built from JSON where type and readPoint are required
 * numbers and url is optional.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskContent extends BaseEntity {
	private int type;// 内容类型
	private String url;
	private int readPoint;

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				url = jsonObject.optString("url");
				// A missing or non-numeric type throws here after url has already been set, so a
				// false result can leave the entity partly updated.
				type = jsonObject.getInt("type");
				readPoint = jsonObject.getInt("readPoint");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

		} else {
			return false;
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getReadPoint() {
		return readPoint;
	}

	public void setReadPoint(int readPoint) {
		this.readPoint = readPoint;
	}

}
