/*
 * Holds one of the user's group-buy orders. It keeps the offer's id, title, subtitle and image,
 * and the order's id, prices, status, quantity, coupon code, coupon amount and total. It also
 * keeps the payment trade's status, id and time. Every field is a String stored as given, with a
 * paired getter and setter and no checks. Statuses are therefore whatever text the source
 * supplied, and amounts need parsing before any arithmetic.
 */
package com.jalvenex.domain;

public class MyGroupItem {
	private String infoId;//信息id
	private String infoTitle;//信息标题
	private String infoSubTitle;//信息副标题
	private String infoImage_url;//信息预览图
	
	/**
	 * The order id is kept apart from infoId, which identifies the offer: look up an offer by
	 * infoId and an order by infoOrderId.
	 */
	private String infoOrderId;//订单id
	private String infoPrice;//原价格
	private String infoMoney;//团购价格
	private String infoStatus;//团购状态
	/**
	 * infoOrderMoney is never derived from quantity, price and coupon amount here; whatever value
	 * was set is returned unchanged.
	 */
	private String infoNumber;//购买数量
	private String infoCouponCode;//团购券
	private String infoCouponMoney;//抵用券金额
	private String infoOrderMoney;//订单金额
	
	/**
	 * Trade status, number and time are kept apart from infoStatus, so the group-buy status and
	 * the payment status can hold different values.
	 */
	private String infoTradeStatus;//交易状态
	private String infoTradeNo;//交易id
	private String infoTradeTime;//交易时间
	
	
	
	public String getInfoOrderId() {
		return infoOrderId;
	}
	public void setInfoOrderId(String infoOrderId) {
		this.infoOrderId = infoOrderId;
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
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
	public String getInfoImage_url() {
		return infoImage_url;
	}
	public void setInfoImage_url(String infoImage_url) {
		this.infoImage_url = infoImage_url;
	}
	public String getInfoPrice() {
		return infoPrice;
	}
	public void setInfoPrice(String infoPrice) {
		this.infoPrice = infoPrice;
	}
	public String getInfoMoney() {
		return infoMoney;
	}
	public void setInfoMoney(String infoMoney) {
		this.infoMoney = infoMoney;
	}
	public String getInfoStatus() {
		return infoStatus;
	}
	public void setInfoStatus(String infoStatus) {
		this.infoStatus = infoStatus;
	}
	public String getInfoNumber() {
		return infoNumber;
	}
	public void setInfoNumber(String infoNumber) {
		this.infoNumber = infoNumber;
	}
	public String getInfoCouponCode() {
		return infoCouponCode;
	}
	public void setInfoCouponCode(String infoCouponCode) {
		this.infoCouponCode = infoCouponCode;
	}
	public String getInfoCouponMoney() {
		return infoCouponMoney;
	}
	public void setInfoCouponMoney(String infoCouponMoney) {
		this.infoCouponMoney = infoCouponMoney;
	}
	public String getInfoOrderMoney() {
		return infoOrderMoney;
	}
	public void setInfoOrderMoney(String infoOrderMoney) {
		this.infoOrderMoney = infoOrderMoney;
	}
	public String getInfoTradeStatus() {
		return infoTradeStatus;
	}
	public void setInfoTradeStatus(String infoTradeStatus) {
		this.infoTradeStatus = infoTradeStatus;
	}
	public String getInfoTradeNo() {
		return infoTradeNo;
	}
	public void setInfoTradeNo(String infoTradeNo) {
		this.infoTradeNo = infoTradeNo;
	}
	public String getInfoTradeTime() {
		return infoTradeTime;
	}
	public void setInfoTradeTime(String infoTradeTime) {
		this.infoTradeTime = infoTradeTime;
	}
	
	
	
}
