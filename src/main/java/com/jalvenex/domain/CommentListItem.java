/*
 * Plain holder for one comment as shown in a list: its text and id, the author's id, name and
 * avatar image URL, and the creation time. Every field is a String stored exactly as given, with
 * no parsing or validation, and each has a plain getter and setter. Fields stay null until set.
 */
package com.jalvenex.domain;

public class CommentListItem {
	private String commentInfo;
	private String commentInfo_id;
	private String commentAuthor_id;
	private String commentAuthorFace_url;
	private String commentAuthorName;
	/**
	 * The time is kept as text, so sorting or comparing comments by time means parsing it first.
	 */
	private String commentCreateTime;
	public String getCommentInfo() {
		return commentInfo;
	}
	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}
	public String getCommentInfo_id() {
		return commentInfo_id;
	}
	public void setCommentInfo_id(String commentInfo_id) {
		this.commentInfo_id = commentInfo_id;
	}
	public String getCommentAuthor_id() {
		return commentAuthor_id;
	}
	public void setCommentAuthor_id(String commentAuthor_id) {
		this.commentAuthor_id = commentAuthor_id;
	}
	public String getCommentAuthorFace_url() {
		return commentAuthorFace_url;
	}
	public void setCommentAuthorFace_url(String commentAuthorFace_url) {
		this.commentAuthorFace_url = commentAuthorFace_url;
	}
	public String getCommentAuthorName() {
		return commentAuthorName;
	}
	public void setCommentAuthorName(String commentAuthorName) {
		this.commentAuthorName = commentAuthorName;
	}
	public String getCommentCreateTime() {
		return commentCreateTime;
	}
	public void setCommentCreateTime(String commentCreateTime) {
		this.commentCreateTime = commentCreateTime;
	}
	
	
}
