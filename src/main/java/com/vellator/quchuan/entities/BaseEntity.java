/*
 * Default JSON conversion for entities: an empty object, and parsing that always reports failure.
 */
package com.vellator.quchuan.entities;

import org.json.JSONObject;

public class BaseEntity {
	
	public String toJson(){
		return "{}";
	}

	public boolean fromJson(JSONObject jsonObject) {
		return false;
	}
}
