/*
 * Wraps one SharedPreferences file with a getter and a setter for each user field; every getter
 * reads through get and every setter writes through set, so all values are strings. Instances
 * opened with the same name share one file, so a value set through one instance is seen by the
 * others.
 */
package com.jalvenex.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's data in the preferences file given by name ("mySP" everywhere). A value
 * never set, or set to null, reads as "".
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		// MODE_PRIVATE keeps the file readable only by this app.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return sp.getString(key, "");
	}

	// putString with null removes the key
	private void set(String key, String value) {
		// commit writes to disk on the calling thread before it returns; its success flag is not
		// checked.
		sp.edit().putString(key, value).commit();
	}

	public String getCookie() {
		return get("cookie");
	}

	public void setCookie(String cookie) {
		set("cookie", cookie);
	}

	public String getName() {
		return get("name");
	}

	public void setName(String name) {
		set("name", name);
	}

	public String getId() {
		return get("id");
	}

	public void setId(String id) {
		set("id", id);
	}

	public String getHeadImage() {
		return get("headImage");
	}

	public void setHeadImage(String headImage) {
		set("headImage", headImage);
	}

	public String getCoin() {
		return get("coin");
	}

	public void setCoin(String coin) {
		set("coin", coin);
	}

	public String getScore() {
		return get("score");
	}

	public void setScore(String score) {
		set("score", score);
	}

	// 签到日期 (yyyyMMdd), kept per account under its id
	public String getSignTiem() {
		// The key includes the current id; for example, id "42" gives "signTime42", so after a
		// switch of account the other account's sign-in day is not seen, and setId must run before
		// this is used.
		return get("signTime" + getId());
	}

	public void setSignTiem(String signTime) {
		set("signTime" + getId(), signTime);
	}

	public String getPhoneNumber() {
		return get("phoneNumber");
	}

	public void setPhoneNumber(String phoneNumber) {
		set("phoneNumber", phoneNumber);
	}

	public String getGender() {
		return get("gender");
	}

	public void setGender(String gender) {
		set("gender", gender);
	}

	public String getBirthday() {
		return get("birthday");
	}

	public void setBirthday(String birthday) {
		set("birthday", birthday);
	}
}
