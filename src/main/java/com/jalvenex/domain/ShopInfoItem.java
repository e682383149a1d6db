/*
 * Holds the full detail of one listed entry: its text fields, comment and favorite counts, source
 * name and link, type id and name, author details, creation time, cover, favorite flag and two
 * image maps. Every value is stored as given through paired getters and setters, with no parsing
 * or validation. Counts and times stay Strings, while the favorite flag is a primitive boolean
 * that starts false. The class implements no interface, so it cannot be put into an Intent or
 * Bundle as it is.
 */
package com.jalvenex.domain;

import java.util.Map;

public class ShopInfoItem {
	
	private String infoId;//分类查看条目id
	private String infoUrl;
	private String infoTitle;
	private String infoSubTitle;
	private String infoText;
	/**
	 * Counts are strings, so changing one after a like, for example from 12 to 13, means the
	 * caller must parse it and format it back.
	 */
	private String infoCommentCount;
	private String infoFavoriteCount;
	private String infoFrom_url;
	private String infoFrom;
	private String infoType_id;
	private String infoType_name;
	/**
	 * infoImages_url is a single string, while mapImageUrl and mapImageSize hold values for each
	 * image; the class does not link them.
	 */
	private String infoImages_url;
	private String infoAuthor_id;
	private String infoAuthor;
	private String infoAuthorFace_url;
	private String infoCreateTime;
	/**
	 * A primitive, so an item whose flag was never set reads as not favorite rather than unknown.
	 */
	private boolean infoIsFavorite;//是否为喜欢
	private String infoCover;
	/**
	 * The maps start null and are stored by reference: callers must check for null before
	 * iterating, and changes to a passed map show through the getter.
	 */
	private Map<String,String> mapImageUrl;

	private Map<String,String> mapImageSize;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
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

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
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

	public String getInfoFrom_url() {
		return infoFrom_url;
	}

	public void setInfoFrom_url(String infoFrom_url) {
		this.infoFrom_url = infoFrom_url;
	}

	public String getInfoFrom() {
		return infoFrom;
	}

	public void setInfoFrom(String infoFrom) {
		this.infoFrom = infoFrom;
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

	public String getInfoImages_url() {
		return infoImages_url;
	}

	public void setInfoImages_url(String infoImages_url) {
		this.infoImages_url = infoImages_url;
	}

	public String getInfoAuthor_id() {
		return infoAuthor_id;
	}

	public void setInfoAuthor_id(String infoAuthor_id) {
		this.infoAuthor_id = infoAuthor_id;
	}

	public String getInfoAuthor() {
		return infoAuthor;
	}

	public void setInfoAuthor(String infoAuthor) {
		this.infoAuthor = infoAuthor;
	}

	public String getInfoAuthorFace_url() {
		return infoAuthorFace_url;
	}

	public void setInfoAuthorFace_url(String infoAuthorFace_url) {
		this.infoAuthorFace_url = infoAuthorFace_url;
	}

	public String getInfoCreateTime() {
		return infoCreateTime;
	}

	public void setInfoCreateTime(String infoCreateTime) {
		this.infoCreateTime = infoCreateTime;
	}

	public boolean getInfoIsFavorite() {
		return infoIsFavorite;
	}

	public void setInfoIsFavorite(boolean infoIsFavorite) {
		this.infoIsFavorite = infoIsFavorite;
	}

	public String getInfoCover() {
		return infoCover;
	}

	public void setInfoCover(String infoCover) {
		this.infoCover = infoCover;
	}

	public Map<String, String> getMapImageUrl() {
		return mapImageUrl;
	}

	public void setMapImageUrl(Map<String, String> mapImageUrl) {
		this.mapImageUrl = mapImageUrl;
	}

	public Map<String, String> getMapImageSize() {
		return mapImageSize;
	}

	public void setMapImageSize(Map<String, String> mapImageSize) {
		this.mapImageSize = mapImageSize;
	}
}
