package com.jalvenex.domain;

/**
 * Adds a favorite flag plus source, category and type fields to those inherited from ShopItem.
 * The source, category and type setters also set ShopItem's own fields, which its parcel carries.
 */
public class SearchItem extends ShopItem {
	private boolean infoIsFavorite;//收藏状态
	private String infoFrom_url;
	private String infoCategory_id;
	private String infoType_name;
	private String infoType_id;
	
	public String getInfoFrom_url() {
		return infoFrom_url;
	}
	public void setInfoFrom_url(String infoFrom_url) {
		this.infoFrom_url = infoFrom_url;
		super.setInfoFrom_url(infoFrom_url);
	}
	public String getInfoCategory_id() {
		return infoCategory_id;
	}
	public void setInfoCategory_id(String infoCategory_id) {
		this.infoCategory_id = infoCategory_id;
		super.setInfoCategory_id(infoCategory_id);
	}
	public String getInfoType_id() {
		return infoType_id;
	}
	public void setInfoType_id(String infoType_id) {
		this.infoType_id = infoType_id;
		super.setInfoType_id(infoType_id);
	}
	public String getInfoType_name() {
		return infoType_name;
	}
	public void setInfoType_name(String infoType_name) {
		this.infoType_name = infoType_name;
		super.setInfoType_name(infoType_name);
	}
	/**
	 * The flag is false until set, so an unset item reads as not favorited.
	 */
	public boolean getInfoIsFavorite() {
		return infoIsFavorite;
	}
	public void setInfoIsFavorite(boolean infoIsFavorite) {
		this.infoIsFavorite = infoIsFavorite;
	}

}
