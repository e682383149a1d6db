/*
 * AddressItem plus one text field, pic; as a subclass it inherits Serializable and every address
 * field.
 */
package com.jalvenex.domain;

/**
 * The user's default address, as an order uses it: the address fields plus pic.
 */
public class DefaultAddressItem extends AddressItem {
	private static final long serialVersionUID = 1L;

	private String pic;//图片

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
