/*
 * Static helpers that read the server's JSON replies and copy coin and score into the "mySP"
 * shared preferences. loginjson parses a reply the caller already has, while signJson and pdUpdate
 * first post to a fixed endpoint through HttpHelper.jkhtpost and then parse the reply. The static
 * status field is shared by loginjson and signJson, so it holds whichever reply was parsed last.
 */
package com.jalvenex.json;

import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonTool {
	private static String sign;
	private static String status;
	private static String data;
	private static String userId;
	private static String faceImage_url;
	private static String username;
	private static String notification_count;
	private static String coin;
	private static String score;
	private static String mobile;
	private static String phone;
	private static String gender;
	private static String birthday;
	private static String message_count;
	public static String loginjson(String jsonmessage) {
		try {
			/**
			 * 第一层
			 */
			JSONTokener jsonParser = new JSONTokener(jsonmessage);
			JSONObject person = (JSONObject) jsonParser.nextValue();// 指向最外层符号内
			status = person.getString("status");
			// The data value is turned back into text and tokenized again below, so a missing
			// "data" key throws JSONException before any preference is written.
			data = person.get("data").toString();
			
			/**
			 * 第二层
			 */
			JSONTokener jsonParser2 = new JSONTokener(data);
			JSONObject person2 = (JSONObject) jsonParser2.nextValue();// 指向data符号内
			faceImage_url=person2.getString("faceImage_url");
			coin=person2.getString("coin");
			score=person2.getString("score");
			// Preferences are written only after all three keys have parsed, so a missing key
			// leaves the stored coin and score untouched.
			SharePreferenceUtil spf=new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
			spf.setCoin(coin);
			spf.setScore(score);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The input comes back unchanged whether or not parsing succeeded, so this return value
		// does not show a failure.
		return jsonmessage;//返回json字符串
	}
	public static String signJson() {
		String info_sign = null;
		try {
			String url_sgin = "https://www.shop.example/api/client/sign/";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("", ""));
			String result_sgin = HttpHelper.jkhtpost(param, url_sgin);
			JSONTokener jsonParser = new JSONTokener(result_sgin);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			status = person.getString("status");
			SharePreferenceUtil spf=new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
			// The sign time is stored on both branches, so a refused sign-in still records the
			// current time. Only status "1" updates coin and score and returns the fixed success
			// text.
			if(status.equals("1")){
				spf.setSignTiem(StringHelper.getjkhttime());
				spf.setCoin(person.getJSONObject("data").getString("coin"));
				spf.setScore(person.getJSONObject("data").getString("score"));
				info_sign="签到成功";
			}else{
				spf.setSignTiem(StringHelper.getjkhttime());
				// Any other status returns the server's own "info" text, and a JSONException on
				// either branch returns null.
				info_sign = person.getString("info");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info_sign;
	}
	public static String pdUpdate(List<NameValuePair> param) {
		String update_result = null;
		try {
			String url_pdupdate = "https://www.shop.example/api/client/change_password/";
			String result_pdup = HttpHelper.jkhtpost(param, url_pdupdate);
			JSONTokener jsonParser = new JSONTokener(result_pdup);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			 // Returns the reply's "info" text whatever the status is, or null when the reply
			 // cannot be parsed.
			 update_result = person.getString("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return update_result;
	}
}
