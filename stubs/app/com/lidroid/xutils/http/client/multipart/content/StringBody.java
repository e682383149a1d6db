// Stand-in for xUtils' StringBody (com.lidroid.xutils): a text part of a multipart body, handed on
// to httpmime 4.0.1's StringBody.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text, String mimeType, Charset charset) throws UnsupportedEncodingException {
		super(text, mimeType, charset);
	}
}
