/*
 * Holds one claimed points record for a user, filled from a JSON object in which point and
 * pickTime are required and the three text keys may be absent.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketItems extends BaseEntity {

	private String account;
	private String headimg;// 用户头像
	private String nickname;// 用户昵称
	private int point;// 获得的积分
	private long pickTime;// 领取时间

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// optString gives an empty string for a missing text key, while getInt and getLong
				// throw, so the fields read before a failing key keep their new values and false
				// is returned.
				account = jsonObject.optString("account");
				headimg = jsonObject.optString("headimg");
				nickname = jsonObject.optString("nickname");
				point = jsonObject.getInt("point");
				pickTime = jsonObject.getLong("pickTime");
					return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public long getPickTime() {
		return pickTime;
	}

	public void setPickTime(long pickTime) {
		this.pickTime = pickTime;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
