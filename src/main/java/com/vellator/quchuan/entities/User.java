/*
 * User profile filled from JSON with optional keys only. Every missing field becomes "".
 */
package com.vellator.quchuan.entities;

import org.json.JSONObject;

public class User extends BaseEntity {

	private String id;
	private String account;
	private String headimg;
	private String nickname;
	private String sex;
	private String inviteId;// 邀请人ID

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		// Nothing here can throw, so any non-null object returns true, even {}. Only null returns
		// false.
		if (jsonObject != null) {
			id = jsonObject.optString("id");
			account = jsonObject.optString("account");
			headimg = jsonObject.optString("headimg");
			nickname = jsonObject.optString("nickname");
			sex = jsonObject.optString("sex");
			inviteId = jsonObject.optString("inviteId");
			return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getInviteId() {
		return inviteId;
	}
}
