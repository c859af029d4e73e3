package com.ixreno.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient.post的结果;请求失败时getStatusCode()不为200
 */
public class Response {
	private final int statusCode;
	private final String body;

	public Response(HttpClient.Result result) {
		this.statusCode = result.statusCode;
		this.body = result.body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getString() {
		return body;
	}

	/** 内容不是JSON对象时返回null */
	public JSONObject asJSONObject() {
		try {
			return body == null ? null : new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 内容不是JSON数组时返回null */
	public JSONArray asJSONArray() {
		try {
			return body == null ? null : new JSONArray(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
