/*
 * Holds one sign record: student, sign date and signatory, all strings, read through getters only.
 */
package com.wp.lexun.model;

/**
 * 签字记录
 */
public class SignListModel {
	private String student;
	private String sign_date;
	private String signatory;

	public String getStudent() {
		return student;
	}

	public String getSign_date() {
		return sign_date;
	}

	public String getSignatory() {
		return signatory;
	}
}
