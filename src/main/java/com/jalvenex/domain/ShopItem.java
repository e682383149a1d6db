/*
 * Parcelable holder for one shop entry: thirteen String fields plus two ints, position and type,
 * that exist only in memory. The parcel code fills fields through the public setters.
 * writeToParcel and CREATOR.createFromParcel must keep one identical field order, because a Parcel
 * stores values by sequence, not by name. position and type are not written, so an item rebuilt
 * from a parcel has both at 0.
 */
package com.jalvenex.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopItem implements Parcelable {

	private String infoUrl;
	private String infoTitle;
	private String infoSubTitle;
	/**
	 * Counts are kept as Strings exactly as set, and nothing here parses or checks them.
	 */
	private String infoCommentCount;
	private String infoFavoriteCount;
	private String infoImage_url;
	private String infoFrom_url;
	private String infoCategory_id;
	private String infoType_id;
	private String infoType_name;
	/**
	 * Held as a String rather than a boolean; its getter isInfoIsFavorite still returns this
	 * String.
	 */
	private String infoIsFavorite;
	private String infoFrom;
	private String infoId;
	private int position;
	private int type;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ShopItem() {
	}

	public String getInfoFrom() {
		return infoFrom;
	}

	public void setInfoFrom(String infoFrom) {
		this.infoFrom = infoFrom;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoSubTitle() {
		return infoSubTitle;
	}

	public void setInfoSubTitle(String infoSubTitle) {
		this.infoSubTitle = infoSubTitle;
	}

	public String getInfoCommentCount() {
		return infoCommentCount;
	}

	public void setInfoCommentCount(String infoCommentCount) {
		this.infoCommentCount = infoCommentCount;
	}

	public String getInfoFavoriteCount() {
		return infoFavoriteCount;
	}

	public void setInfoFavoriteCount(String infoFavoriteCount) {
		this.infoFavoriteCount = infoFavoriteCount;
	}

	public String getInfoImage_url() {
		return infoImage_url;
	}

	public void setInfoImage_url(String infoImage_url) {
		this.infoImage_url = infoImage_url;
	}

	public String getInfoFrom_url() {
		return infoFrom_url;
	}

	public void setInfoFrom_url(String infoFrom_url) {
		this.infoFrom_url = infoFrom_url;
	}

	public String getInfoCategory_id() {
		return infoCategory_id;
	}

	public void setInfoCategory_id(String infoCategory_id) {
		this.infoCategory_id = infoCategory_id;
	}

	public String getInfoType_id() {
		return infoType_id;
	}

	public void setInfoType_id(String infoType_id) {
		this.infoType_id = infoType_id;
	}

	public String getInfoType_name() {
		return infoType_name;
	}

	public void setInfoType_name(String infoType_name) {
		this.infoType_name = infoType_name;
	}

	public String isInfoIsFavorite() {
		return infoIsFavorite;
	}

	public void setInfoIsFavorite(String infoIsFavorite) {
		this.infoIsFavorite = infoIsFavorite;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// In this write order infoFrom and infoId come right after infoImage_url and ahead of
		// infoFrom_url, which is not the declaration order. createFromParcel reads in exactly this
		// sequence, so a new field must go in at the same place in both methods.
		dest.writeString(infoUrl);
		dest.writeString(infoTitle);
		dest.writeString(infoSubTitle);
		dest.writeString(infoCommentCount);
		dest.writeString(infoFavoriteCount);
		dest.writeString(infoImage_url);
		dest.writeString(infoFrom);
		dest.writeString(infoId);
		dest.writeString(infoFrom_url);
		dest.writeString(infoCategory_id);
		dest.writeString(infoType_id);
		dest.writeString(infoType_name);
		dest.writeString(infoIsFavorite);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ShopItem createFromParcel(Parcel source) {
			// Built with the no-argument constructor, so position and type keep their default 0
			// while each readString fills the next field in write order.
			ShopItem item = new ShopItem();
			item.setInfoUrl(source.readString());
			item.setInfoTitle(source.readString());
			item.setInfoSubTitle(source.readString());
			item.setInfoCommentCount(source.readString());
			item.setInfoFavoriteCount(source.readString());
			item.setInfoImage_url(source.readString());
			item.setInfoFrom(source.readString());
			item.setInfoId(source.readString());
			item.setInfoFrom_url(source.readString());
			item.setInfoCategory_id(source.readString());
			item.setInfoType_id(source.readString());
			item.setInfoType_name(source.readString());
			item.setInfoIsFavorite(source.readString());
			return item;
		}

		// Used when the framework unparcels arrays; the array it returns holds only nulls.
		public ShopItem[] newArray(int size) {
			return new ShopItem[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors; only Strings are written.
		return 0;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

}
