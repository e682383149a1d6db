// Stand-in for xUtils' MultipartEntity (com.lidroid.xutils): a multipart/form-data request body,
// handed on to httpmime 4.0.1's MultipartEntity (addPart and the HttpEntity side come from there).
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity() {
		super();
	}
}
