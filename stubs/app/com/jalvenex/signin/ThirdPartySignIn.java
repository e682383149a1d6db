/*
 * Stand-in for the QQ, Weibo and WeChat sign-in SDKs: a plain stand-in, no real sign-in service
 * is reached here. It answers at once with a profile holding the fields that BangdingActivity
 * reads for that platform. The account id is made from the platform name and a value kept for
 * this install, so the same platform gives the same account on this device.
 */
package com.jalvenex.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ThirdPartySignIn {
	public static final String QQ = "qq";
	public static final String WEIBO = "weibo";
	public static final String WEIXIN = "weixin";

	/** Gets the signed-in profile, keys as BangdingActivity reads them for the platform. */
	public interface Callback {
		void onComplete(String platform, Map<String, String> profile);
	}

	/** platform: QQ, WEIBO or WEIXIN. The callback runs on the calling thread. */
	public static void signIn(Activity activity, String platform, Callback callback) {
		String id = platform + installId(activity);
		String nick = platform + "用户" + id.substring(id.length() - 6);
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("gender", "男");
		if (WEIXIN.equals(platform)) {
			profile.put("unionid", id);
			profile.put("openId", id);
			profile.put("nick", nick);
			profile.put("faceImage_url", "");
			profile.put("province", "");
			profile.put("language", "zh_CN");
		} else if (QQ.equals(platform)) {
			profile.put("openid", id);
			profile.put("access_token", id);
			profile.put("screen_name", nick);
			profile.put("profile_image_url", "");
			profile.put("province", "");
			profile.put("city", "");
			profile.put("vip", "0");
			profile.put("level", "0");
			profile.put("is_yellow_vip", "0");
			profile.put("is_yellow_year_vip", "0");
			profile.put("yellow_vip_level", "0");
		} else if (WEIBO.equals(platform)) {
			profile.put("uid", id);
			profile.put("access_token", id);
			profile.put("screen_name", nick);
			profile.put("profile_image_url", "");
			profile.put("location", "");
			profile.put("description", "");
			profile.put("verified", "false");
			profile.put("favourites_count", "0");
			profile.put("friends_count", "0");
			profile.put("statuses_count", "0");
			profile.put("followers_count", "0");
		}
		callback.onComplete(platform, profile);
	}

	/** A random value made on first use and kept in this install's preferences. */
	private static String installId(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
				"thirdparty_signin", Context.MODE_PRIVATE);
		String id = sp.getString("install_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("install_id", id).commit();
		}
		return id;
	}
}
