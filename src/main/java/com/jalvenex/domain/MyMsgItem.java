/*
 * One notification as four text fields, all null until set; each is read and written only through
 * its getter and setter.
 */
package com.jalvenex.domain;

/**
 * One notification of the user. content is HTML; time is milliseconds as digits.
 */
public class MyMsgItem {
	private String id;//消息id
	private String title;//标题
	private String content;//内容
	/**
	 * Kept as text, not a number, so it must be parsed as a long before it is used as a time.
	 */
	private String time;//时间

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
