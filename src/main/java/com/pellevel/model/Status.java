/*
 * Turns a JSON response into a success flag, an integer status, a message and, optionally, the
 * string stored under a caller-given key. If "e" is present, success means e equals 2; otherwise
 * success means "status" equals 1. An "error" entry replaces the default message. Any parse
 * failure leaves success false and keeps the default message.
 */
package com.pellevel.model;

import com.pellevel.R;
import com.pellevel.utils.StaticData;

import org.json.JSONObject;

public class Status {

	private boolean success = false;
	/**
	 * This initializer runs in every constructor, so StaticData.appContext must be set before any
	 * Status is created.
	 */
	private String message = StaticData.appContext
			.getString(R.string.err_unexpect);
	private JSONObject obj;
	private String data;
	private int status;

	public Status() {
		super();
	}

	/**
	 * If the string is not valid JSON, the exception is caught and obj stays null, success stays
	 * false and status stays 0.
	 */
	public Status(String jsonString, String key) {

		super();
		try {
			parseJSON(new JSONObject(jsonString), key);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Status(JSONObject obj) {
		this(obj, null);
	}

	public Status(JSONObject obj, String key) {
		super();
		parseJSON(obj, key);
	}

	public Status(String jsonString) {
		this(jsonString, null);
	}

	private void parseJSON(JSONObject obj, String key) {
		try {
			this.obj = obj;

			// For example, {"e":2} gives success true, while {"status":2} gives false.
			if (obj.has("e")) {
				status = obj.getInt("e");
				success = status == 2;

			} else {
				// getInt throws when "status" is missing, which sends control to the catch block
				// below.
				status = obj.getInt("status");
				success = status == 1;
			}

			if (obj.has("error")) {
				message = obj.optString("error");
			}

			// optString returns an empty string when the key is absent.
			if (key != null) data= obj.optString(key);
		} catch (Exception e) {
			e.printStackTrace();
			// status may already hold a parsed value here; only success and message are reset.
			success = false;
			message = StaticData.appContext.getString(R.string.err_unexpect);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public JSONObject getObj() {
		return obj;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
