/*
 * Exchange record filled from JSON. createTime, status and point are required; title, params and
 * icon are optional strings.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecord extends BaseEntity {

	private String title;
	private long createTime;
	private String params;// 账号:用户名
	private int status;// 0 未处理, 1 审核中, 2 已处理, 3 异常
	private int point;
	private String icon;

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// A missing required key returns false after the fields read before it were already
			// set. For example, title stays set if createTime is missing.
			try {
				title = jsonObject.optString("title");
				createTime = jsonObject.getLong("createTime");
				params = jsonObject.optString("params");
				status = jsonObject.getInt("status");
				point = jsonObject.getInt("point");
				icon = jsonObject.optString("icon");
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

	public long getCreateTime() {
		return createTime;
	}

	public String getParams() {
		return params;
	}

	public int getStatus() {
		return status;
	}

	public int getPoint() {
		return point;
	}

	public String getIcon() {
		return icon;
	}
}
