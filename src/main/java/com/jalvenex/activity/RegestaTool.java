/*
 * Wraps the SMS verification-code request for registration and password recovery in one static
 * call that keeps no state.
 */
package com.jalvenex.activity;

import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 注册和找回密码的验证码请求
 */
public class RegestaTool {
	/**
	 * Asks the server to send an SMS code to mobile (get_sms_code/?mobile=M, an empty POST body).
	 * Blocks on the network, so callers run it on a pool thread. Returns the server's answer, or
	 * null when the request fails.
	 */
	public static String getcode(String mobile) {
		// Stays null when postHttpRquest throws, so callers read null as a failed request.
		String result = null;
		try {
			// The number goes into the query, so it is URL-encoded.
			result = HttpHelper.postHttpRquest(Configuration.get_sms_code
					+ URLEncoder.encode(mobile, Configuration.ENCODING), "",
					Configuration.ENCODING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
