// Stand-in for xUtils' FileBody (com.lidroid.xutils): a file part of a multipart body, handed on
// to httpmime 4.0.1's FileBody.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
