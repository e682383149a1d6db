/*
 * Holds the detail of one group-buying offer: its id, link, title and subtitle, two prices, body
 * text, preview images, and the group's size and time window. Everything except the image
 * collections is a String kept as received, so callers must parse counts, prices and times before
 * doing arithmetic or comparisons. The setters store the two maps and the list by reference, so
 * later changes made by whoever passed them show through the getters. There is no serialization
 * and no validation.
 */
package com.jalvenex.domain;

import java.util.List;
import java.util.Map;

public class GroupInfoItem {
	private String infoId;//团信息id
	
	private String infoUrl;//团信息购买url
	
	private String infoTitle;//团信息标题
	
	private String infoSubTitle;//团信息副标题
	
	private String infoMoney;//团信息原购物价格
	
	private String infoPrice;
	
	private String infoText;//团信息内容
	
	private String infoImagesUrl;//团信息预览图
	
	/**
	 * Both maps are filled by the caller and keyed by String; the class does not keep them in step
	 * with each other, with infoImagesUrl or with mListSrc.
	 */
	private Map<String,String> mapImageUrl;

	private Map<String,String> mapImageSize;
	
	private List<String> mListSrc;//团信息预览大图
	
	/**
	 * Maximum size and current count are both strings, so showing the places left needs parsing
	 * first; for example, a maximum of 50 and a count of 12 leave 38.
	 */
	private String tuanMax;//团购最大人数
	
	private String tuanGroupNumber;//所在团已团购人数
	
	/**
	 * Start, end and creation times are plain text, and nothing checks that the start comes before
	 * the end.
	 */
	private String tuanStartTime;//团开始时间
	
	private String tuanEndTime;//团结束时间
	
	private String tuanCreateTime;//团create时间
	
	
	
	
	public String getTuanMax() {
		return tuanMax;
	}

	public void setTuanMax(String tuanMax) {
		this.tuanMax = tuanMax;
	}

	public String getTuanGroupNumber() {
		return tuanGroupNumber;
	}

	public void setTuanGroupNumber(String tuanGroupNumber) {
		this.tuanGroupNumber = tuanGroupNumber;
	}

	public String getTuanStartTime() {
		return tuanStartTime;
	}

	public void setTuanStartTime(String tuanStartTime) {
		this.tuanStartTime = tuanStartTime;
	}

	public String getTuanEndTime() {
		return tuanEndTime;
	}

	public void setTuanEndTime(String tuanEndTime) {
		this.tuanEndTime = tuanEndTime;
	}

	public String getTuanCreateTime() {
		return tuanCreateTime;
	}

	public void setTuanCreateTime(String tuanCreateTime) {
		this.tuanCreateTime = tuanCreateTime;
	}

	public String getInfoMoney() {
		return infoMoney;
	}

	public void setInfoMoney(String infoMoney) {
		this.infoMoney = infoMoney;
	}

	public String getInfoPrice() {
		return infoPrice;
	}

	public void setInfoPrice(String infoPrice) {
		this.infoPrice = infoPrice;
	}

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

	public String getInfoImagesUrl() {
		return infoImagesUrl;
	}

	public void setInfoImagesUrl(String infoImagesUrl) {
		this.infoImagesUrl = infoImagesUrl;
	}

	public Map<String, String> getMapImageUrl() {
		return mapImageUrl;
	}

	public void setMapImageUrl(Map<String, String> mapImageUrl) {
		this.mapImageUrl = mapImageUrl;
	}

	public List<String> getmListSrc() {
		return mListSrc;
	}

	public void setmListSrc(List<String> mListSrc) {
		this.mListSrc = mListSrc;
	}

	public Map<String, String> getMapImageSize() {
		return mapImageSize;
	}

	public void setMapImageSize(Map<String, String> mapImageSize) {
		this.mapImageSize = mapImageSize;
	}
	
	
	
}
