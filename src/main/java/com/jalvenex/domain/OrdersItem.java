/*
 * Holds the three text fields of an order answer, each null until set.
 */
package com.jalvenex.domain;

/**
 * The answer to creating an order: its id, the server's message and the sum to pay.
 */
public class OrdersItem {
	private String id;//订单id
	private String message;//提示信息
	/**
	 * Text rather than a number, so the amount keeps the server's own form, with no rounding.
	 */
	private String payMoney;//应付金额

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}
}
