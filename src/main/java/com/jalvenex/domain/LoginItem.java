/*
 * Holds only the status text of an answer, which is null until set.
 */
package com.jalvenex.domain;

/**
 * The status ("1" success) of the last login, bind or register answer.
 */
public class LoginItem {
	private String status;//状态

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
