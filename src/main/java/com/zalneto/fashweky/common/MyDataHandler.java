/*
 * Two static helpers unwrap server responses. filterCallback strips a leading "callback(" wrapper.
 * filterSuccRows swaps an object holding result.rows for that rows array as text, and returns the
 * input unchanged when parsing fails.
 */
package com.zalneto.fashweky.common;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDataHandler {
	
	/**
	 * 过滤掉返回数据中的  callback(underdata)；
	 */
	public static String filterCallback(String source) {
		if(source == null)
			return source;
		
		int pos = source.indexOf("callback(");
		if(pos == 0) {//drop the "callback(" and ")"
			// Example: "callback({...})" becomes "{...}". The value 9 is the length of
			// "callback(", and the final character is removed whatever it is.
			source = source.substring(9,source.length()-1);
		}
		return source;
	}
	
	/**
	 * 若返回数据含有result及其中的rows，则返回rows数组，否则原样返回
	 */
	public static String filterSuccRows(String source) {
		try {
			JSONObject jo = new JSONObject(source);
			if(jo.has("result")) {
				jo = jo.getJSONObject("result");
				if(jo.has("rows")) {
					JSONArray ja = jo.getJSONArray("rows");
					source = ja.toString();
				}
			}
		} catch (Exception e) {
		}
		return source;
	}
}
