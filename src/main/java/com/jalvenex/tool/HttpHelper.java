/*
 * Sends POST requests with Apache HttpClient: the four public methods build the request body and
 * hand it to execute, which sets the timeouts, checks the status and reads the answer. A new
 * client is made for each call and shut down in execute, so the client keeps no connection or
 * cookie between calls. Sessions are carried by hand instead: jkhtLogin saves the cookies set by
 * the login answer, and jkhtpost sends the stored cookie with each later request.
 */
package com.jalvenex.tool;

import com.jalvenex.app.JalvenexApplication;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器通讯的工具类. Every request is a POST. postHttpRquest and postXml throw IOException on a
 * network error or an answer other than HTTP 200; jkhtpost and jkhtLogin return null instead.
 */
public class HttpHelper {

	// 连接与读取超时 (毫秒)
	private static final int TIMEOUT = 10000;

	/**
	 * Posts body encoded with encoding and returns the answer decoded with encoding.
	 */
	public static String postHttpRquest(String url, String body, String encoding) throws IOException {
		HttpPost post = new HttpPost(url);
		// StringEntity encodes the body with encoding, and the same encoding decodes the answer.
		post.setEntity(new StringEntity(body, encoding));
		return execute(new DefaultHttpClient(), post, encoding);
	}

	/**
	 * Posts body as UTF-8 text/xml and returns the answer as UTF-8.
	 */
	public static String postXml(String url, String body) throws IOException {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(body, HTTP.UTF_8);
		entity.setContentType("text/xml; charset=UTF-8");
		post.setEntity(entity);
		return execute(new DefaultHttpClient(), post, HTTP.UTF_8);
	}

	/**
	 * Posts the pairs as a UTF-8 form with the session cookie kept in the "mySP" preferences.
	 * Returns the answer, or null when the request failed.
	 */
	public static String jkhtpost(List<NameValuePair> params, String url) {
		try {
			SharePreferenceUtil sp = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
			HttpPost post = new HttpPost(url);
			// Read from "mySP" on every call, so a newly stored cookie is used from the next
			// request on.
			post.setHeader("Cookie", sp.getCookie());
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			return execute(new DefaultHttpClient(), post, HTTP.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts the pairs as a UTF-8 form without a cookie. The cookies the answer sets are kept as
	 * "name=value" (joined by "; ") through CookieUtil under "cookie". Returns the answer, or
	 * null when the request failed.
	 */
	public static String jkhtLogin(List<NameValuePair> params, String url) {
		try {
			// A new client starts with an empty cookie store, so afterwards it holds only the
			// cookies set by this answer.
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			String result = execute(client, post, HTTP.UTF_8);
			StringBuilder cookie = new StringBuilder();
			for (Cookie c : client.getCookieStore().getCookies()) {
				if (cookie.length() > 0) {
					cookie.append("; ");
				}
				// Two cookies a=1 and b=2 become "a=1; b=2", the form of a Cookie header.
				cookie.append(c.getName()).append('=').append(c.getValue());
			}
			// Saved only when some cookie came back, so an answer without cookies keeps the
			// earlier value.
			if (cookie.length() > 0) {
				CookieUtil.savePreference("cookie", cookie.toString());
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String execute(HttpClient client, HttpPost post, String encoding) throws IOException {
		try {
			HttpParams param = post.getParams();
			// Connecting and reading each get TIMEOUT, 10 seconds, set on this request's
			// parameters.
			HttpConnectionParams.setConnectionTimeout(param, TIMEOUT);
			HttpConnectionParams.setSoTimeout(param, TIMEOUT);
			HttpResponse res = client.execute(post);
			// Any status other than 200 becomes an IOException carrying the URL and the status
			// line, so callers handle it like a network error.
			if (res.getStatusLine().getStatusCode() != 200) {
				throw new IOException(post.getURI() + " : " + res.getStatusLine());
			}
			// The body is read in full here, before finally shuts the client down and releases its
			// connection.
			return EntityUtils.toString(res.getEntity(), encoding);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
