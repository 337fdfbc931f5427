/*
 * Notice filled from JSON. id and createTime are required; other strings are optional.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends BaseEntity {

	private int id;
	private String title;
	private String description;
	private long createTime;
	private String pic;
	private String url;
	private int type;

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// A missing id returns false at once. A missing createTime returns false after title
			// and description are set.
			try {
				id = jsonObject.getInt("id");
				title = jsonObject.optString("title");
				description = jsonObject.optString("description");
				createTime = jsonObject.getLong("createTime");
				pic = jsonObject.optString("pic");
				url = jsonObject.optString("url");
				// type falls back to 1 when the key is absent or not a number.
				type = jsonObject.optInt("type", 1);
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

	public String getDescription() {
		return description;
	}

	public long getCreateTime() {
		return createTime;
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
