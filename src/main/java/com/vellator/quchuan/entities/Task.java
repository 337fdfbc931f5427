/*
 * Task filled from JSON. id, point and status are required. totalPoint, limitRead and readCount
 * default to 0 when absent.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Task extends BaseEntity {

	private int id;
	private String title;
	private String subTitle;
	private String icon;
	private int point;// 每次阅读的积分
	private int totalPoint;// 总积分
	private int limitRead;// 阅读次数上限
	private int readCount;// 已阅读次数
	private int status;// 1、2 进行中, 3 已结束

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Any missing required key returns false. Fields read before it, such as the strings
			// before point, keep their values.
			try {
				id = jsonObject.getInt("id");
				title = jsonObject.optString("title");
				subTitle = jsonObject.optString("subTitle");
				icon = jsonObject.optString("icon");
				point = jsonObject.getInt("point");
				totalPoint = jsonObject.optInt("totalPoint");
				limitRead = jsonObject.optInt("limitRead");
				// A task without readCount counts as 0 reads, and one without limitRead has a
				// limit of 0.
				readCount = jsonObject.optInt("readCount");
				status = jsonObject.getInt("status");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getIcon() {
		return icon;
	}

	public int getPoint() {
		return point;
	}

	public int getTotalPoint() {
		return totalPoint;
	}

	public int getLimitRead() {
		return limitRead;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getStatus() {
		return status;
	}
}
