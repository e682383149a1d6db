/*
 * Carries one group-buy listing between Android components by implementing Parcelable.
 * writeToParcel flattens all fifteen String fields in a fixed order, and CREATOR builds a new
 * GroupItem by reading them back through the setters in that same order. A Parcel stores values by
 * position, with no names, so the write and read sequences must match exactly. Inserting, removing
 * or reordering a field on one side alone shifts every later value into the wrong field without
 * any error. The remaining members are plain getters and setters.
 */
package com.jalvenex.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupItem implements Parcelable {
	
	private String infoId;//信息id
	private String infoUrl;//信息购买url
	private String infoTitle;//信息标题
	private String infoSubTitle;//信息副标题
	private String infoCommentCount;//信息评论数
	private String infoFavoriteCount;//信息喜欢数
	private String infoImage_url;//信息预览图
	private String infoFrom;//信息来源
	
	
	private String groupPrice;//团购原价格
	private String groupMoney;//团购价格
	/**
	 * Size bounds and the joined count are strings, so callers must parse them first; for example,
	 * a grouplimit of 10 and a groupNumber of 7 means 3 more buyers are needed to reach the
	 * minimum.
	 */
	private String groupMax;//团购最大人数
	private String grouplimit;//团购最少人数
	private String groupNumber;//已团购人数
	private String groupStartTime;//开始时间
	private String groupEndTime;//结束时间
	
	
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
	@Override
	public int describeContents() {
		// Returns 0 because none of the fields is a file descriptor, which is the special content
		// this flag reports.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// infoId is written eighth, after infoFrom, not first as it is declared; the reading side
		// in CREATOR mirrors that position.
		dest.writeString(infoUrl);
		dest.writeString(infoTitle);
		dest.writeString(infoSubTitle);
		dest.writeString(infoCommentCount);
		dest.writeString(infoFavoriteCount);
		dest.writeString(infoImage_url);
		dest.writeString(infoFrom);
		dest.writeString(infoId);
		dest.writeString(groupPrice);
		dest.writeString(groupMoney);
		dest.writeString(groupMax);
		dest.writeString(grouplimit);
		dest.writeString(groupNumber);
		dest.writeString(groupStartTime);
		dest.writeString(groupEndTime);
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	
	public String getGroupPrice() {
		return groupPrice;
	}
	public void setGroupPrice(String groupPrice) {
		this.groupPrice = groupPrice;
	}
	public String getGroupMoney() {
		return groupMoney;
	}
	public void setGroupMoney(String groupMoney) {
		this.groupMoney = groupMoney;
	}
	public String getGroupMax() {
		return groupMax;
	}
	public void setGroupMax(String groupMax) {
		this.groupMax = groupMax;
	}
	public String getGrouplimit() {
		return grouplimit;
	}
	public void setGrouplimit(String grouplimit) {
		this.grouplimit = grouplimit;
	}
	public String getGroupNumber() {
		return groupNumber;
	}
	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}
	public String getGroupStartTime() {
		return groupStartTime;
	}
	public void setGroupStartTime(String groupStartTime) {
		this.groupStartTime = groupStartTime;
	}
	public String getGroupEndTime() {
		return groupEndTime;
	}
	public void setGroupEndTime(String groupEndTime) {
		this.groupEndTime = groupEndTime;
	}
	/**
	 * Must be a public static field named CREATOR for the platform to find it. Because it uses the
	 * raw Creator type, createFromParcel returns Object, and callers get a GroupItem only after a
	 * cast.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {
		public Object createFromParcel(Parcel source) {
			// Each readString takes the next value in sequence, so this order must stay the same
			// as in writeToParcel; a field written as null comes back as null.
			GroupItem shopItem = new GroupItem();
			shopItem.setInfoUrl(source.readString());
			shopItem.setInfoTitle(source.readString());
			shopItem.setInfoSubTitle(source.readString());
			shopItem.setInfoCommentCount(source.readString());
			shopItem.setInfoFavoriteCount(source.readString());
			shopItem.setInfoImage_url(source.readString());
			shopItem.setInfoFrom(source.readString());
			shopItem.setInfoId(source.readString());
			shopItem.setGroupPrice(source.readString());
			shopItem.setGroupMoney(source.readString());
			shopItem.setGroupMax(source.readString());
			shopItem.setGrouplimit(source.readString());
			shopItem.setGroupNumber(source.readString());
			shopItem.setGroupStartTime(source.readString());
			shopItem.setGroupEndTime(source.readString());
			return shopItem;
		}
		// Lets the platform create typed GroupItem arrays when it unparcels an array of items.
		public Object[] newArray(int size) {
			return new GroupItem[size];
		}
	};
}
