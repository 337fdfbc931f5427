/*
 * Carries release data for an update check plus share keys and share-tool details, all filled by
 * fromJson from one JSON object. Parsing returns true only when url, number, size, createTime and
 * coerce are present and convertible. Every other key is optional and becomes an empty string when
 * absent. Getters and setters then expose the fields unchanged.
 */
package com.vellator.quchuan.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo extends BaseEntity {

	private String url;
	private int size;
	private String number;
	private String description;
	/**
	 * Boxed, so it stays null until a value is set; fromJson fills it by autoboxing the result of
	 * getLong.
	 */
	private Long createTime;
	private int coerce;
	private String wxid; // 微信 id
	private String wxkey; // 微信key
	private String qqid; // QQ key
	private String qqkey;
	private String shareToolVersion;
	private String shareToolUrl;
	private String shareToolName;

	@Override
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// getString, getInt and getLong throw JSONException on a missing key, so these
				// required keys abort parsing, and fields assigned before the throw keep their new
				// values.
				url = jsonObject.getString("url");
				number = jsonObject.getString("number");
				size = jsonObject.getInt("size");
				description = jsonObject.optString("description");
				createTime = jsonObject.getLong("createTime");
				coerce = jsonObject.getInt("coerce");
				// The JSON key names differ from the field names here: weixinKey fills wxid,
				// weixinSecurity fills wxkey and qqKey fills qqid.
				wxid = jsonObject.optString("weixinKey");
				wxkey = jsonObject.optString("weixinSecurity");
				qqid = jsonObject.optString("qqKey");
				qqkey = jsonObject.optString("description");
				shareToolUrl = jsonObject.optString("shareToolUrl");
				shareToolVersion = jsonObject.optString("shareToolVersion");
				shareToolName = jsonObject.optString("shareToolName");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

		} else {
			return false;
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public int getCoerce() {
		return coerce;
	}

	public void setCoerce(int coerce) {
		this.coerce = coerce;
	}

	public String getWxid() {
		return wxid;
	}

	public void setWxid(String wxid) {
		this.wxid = wxid;
	}

	public String getWxkey() {
		return wxkey;
	}

	public void setWxkey(String wxkey) {
		this.wxkey = wxkey;
	}

	public String getQqid() {
		return qqid;
	}

	public void setQqid(String qqid) {
		this.qqid = qqid;
	}

	public String getQqkey() {
		return qqkey;
	}

	public void setQqkey(String qqkey) {
		this.qqkey = qqkey;
	}

	public String getShareToolUrl() {
		return shareToolUrl;
	}

	public void setShareToolUrl(String shareToolUrl) {
		this.shareToolUrl = shareToolUrl;
	}

	public String getShareToolVersion() {
		return shareToolVersion;
	}

	public void setShareToolVersion(String shareToolVersion) {
		this.shareToolVersion = shareToolVersion;
	}

	public String getShareToolName() {
		return shareToolName;
	}

	public void setShareToolName(String shareToolName) {
		this.shareToolName = shareToolName;
	}

}
