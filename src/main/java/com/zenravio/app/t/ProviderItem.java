/*
 * Holds the spid and saleid strings, both "0" until they are set or read from JSON.
 */
package com.zenravio.app.t;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderItem {

	private String spid = "0";
	private String saleid = "0";
	
	public String getSpid() {
		return spid;
	}
	public void setSpid(String spid) {
		this.spid = spid;
	}
	public String getSaleid() {
		return saleid;
	}
	public void setSaleid(String saleid) {
		this.saleid = saleid;
	}
	
	public void readFromJson(String json) throws JSONException{
		JSONObject jo = new JSONObject(json);
		// spid is assigned before saleid is read, so a JSON object without "saleid" throws after
		// spid has already changed.
		spid = jo.getString("spid");
		saleid = jo.getString("saleid");
	}
	
}
