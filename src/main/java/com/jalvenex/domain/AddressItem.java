/*
 * Plain data holders for one delivery address, filled field by field through setters and read back
 * through getters, with no checks on any value. Being Serializable, a whole address can travel in
 * a Bundle to another screen and back, and DefaultAddressItem extends it with one more field.
 */
package com.jalvenex.domain;

import java.io.Serializable;

/**
 * One delivery address of the user. Serializable so that it can be handed to the edit screen in
 * a Bundle.
 */
public class AddressItem implements Serializable {
	/**
	 * Declared explicitly, so serialization does not depend on a class id computed from the
	 * members.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Zero until set, since int fields default to 0; the same holds for uid and idcard.
	 */
	private int address_id;//地址id
	private int uid;//用户id
	private String name;//收货人
	private String mobile;//手机号
	private String email;//邮箱
	private String province;//省
	private String city;//市
	private String address;//详细地址
	private String postcode;//邮编
	private int idcard;//身份证
	/**
	 * Kept as text, so callers compare it with "YES" rather than test a boolean; null until set.
	 */
	private String is_default;//是否默认地址 "YES" 或 "NO"

	public int getAddress_id() {
		return address_id;
	}
	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public int getIdcard() {
		return idcard;
	}
	public void setIdcard(int idcard) {
		this.idcard = idcard;
	}
	public String getIs_default() {
		return is_default;
	}
	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}
