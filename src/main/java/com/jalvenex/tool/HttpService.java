/*
 * Sends text fields and files as one multipart POST through Apache HttpClient, attaching the
 * cookie string that SharePreferenceUtil stores under "mySP". Each call builds its own entity,
 * client and request, and returns the response body only for status 200, otherwise null. The two
 * methods differ only in how they name the file parts.
 */
package com.jalvenex.tool;

import android.content.Context;

import com.jalvenex.app.JalvenexApplication;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpService {
	
	

	/**
	 * When formList is null nothing is sent and null is returned; otherwise file must be non-null,
	 * and network or protocol failures are thrown to the caller.
	 */
	public static String multipleUploadFile(Context context,String urlStr,Map<String,Object>formList,List<File> file,String encoding) throws Exception{
		
		String result=null;
		MultipartEntity mpe=new MultipartEntity();
		if(formList!=null){
			  for(Map.Entry<String,Object>  m:formList.entrySet()){
				  // Each value is sent as text/plain in UTF-8 through toString, so a null value
				  // throws NullPointerException before any request is made.
				  mpe.addPart(m.getKey(), new StringBody(m.getValue().toString(),"text/plain",Charset.forName("UTF-8")));
			  }   
			  if(file.size()>0){
				  for(int i=0;i<file.size();i++){
					  // Parts are numbered from 1: three files go out as infoImage1, infoImage2
					  // and infoImage3.
					  mpe.addPart("infoImage"+(i+1), new FileBody(file.get(i)));
				  }
			  }
			  HttpClient client=new  DefaultHttpClient(); 
			  // The cookie store is opened with the application's context, not the context
			  // argument.
			  SharePreferenceUtil sp = new SharePreferenceUtil(JalvenexApplication.mContext,"mySP");      
			  HttpPost post=new HttpPost(urlStr);
			  post.setHeader("Cookie", sp.getCookie());
			  post.setEntity(mpe);
			  HttpParams param=post.getParams();
			  //设置请求超时时间为3秒    
			  HttpConnectionParams.setConnectionTimeout(param, Configuration.CONNECTION_TIME);   
			  //设置数据传输超时时间为3秒   
			  HttpConnectionParams.setSoTimeout(param, 3000);
			  // Blocks until the response arrives or a timeout fires.
			  HttpResponse res=client.execute(post);
			  if(res.getStatusLine().getStatusCode()==200)    {   
			      // Any other status, including other 2xx codes, gives null; encoding is the
			      // charset used when the response does not declare one.
			      result=EntityUtils.toString(res.getEntity(),encoding);
			      System.out.println(result);
			      }    
			return result;
			 }   
		
		return result;
	}
	public static String multipleUploadFilehead(Context context,String urlStr,Map<String,Object>formList,List<File> file,String encoding) throws Exception{
		
		String result=null;
		MultipartEntity mpe=new MultipartEntity();
		if(formList!=null){
			  for(Map.Entry<String,Object>  m:formList.entrySet()){
				  mpe.addPart(m.getKey(), new StringBody(m.getValue().toString(),"text/plain",Charset.forName("UTF-8")));
			  }   
			  if(file.size()>0){
				  for(int i=0;i<file.size();i++){
					  // Every file uses the same part name, so several files arrive as repeated
					  // faceImage parts.
					  mpe.addPart("faceImage", new FileBody(file.get(i)));
				  }
			  }
			  HttpClient client=new  DefaultHttpClient(); 
			  SharePreferenceUtil sp = new SharePreferenceUtil(JalvenexApplication.mContext,"mySP");      
			  HttpPost post=new HttpPost(urlStr);
			  post.setHeader("Cookie", sp.getCookie());
			  post.setEntity(mpe);
			  HttpParams param=post.getParams();
			  //设置请求超时时间为3秒    
			  HttpConnectionParams.setConnectionTimeout(param, Configuration.CONNECTION_TIME);   
			  //设置数据传输超时时间为3秒   
			  HttpConnectionParams.setSoTimeout(param, 3000);
			  HttpResponse res=client.execute(post);
			  if(res.getStatusLine().getStatusCode()==200)    {   
			      result=EntityUtils.toString(res.getEntity(),encoding);
			      System.out.println(result);
			      }    
			return result;
			 }   
		
		return result;
	}
}
