package com.jalvenex.domain;

/**
 * Plain holder for one subscription entry. The fields have package access, so code in
 * com.jalvenex.domain can set them without the setters. isSubs is an int, not a boolean.
 */
public class SubscriptionItem {
	String id;
	String name;
	int isSubs;
	String url;
	String url_h;
	String url_r;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsSubs() {
		return isSubs;
	}

	public void setIsSubs(int isSubs) {
		this.isSubs = isSubs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_h() {
		return url_h;
	}

	public void setUrl_h(String url_h) {
		this.url_h = url_h;
	}

	public String getUrl_r() {
		return url_r;
	}

	public void setUrl_r(String url_r) {
		this.url_r = url_r;
	}

}
