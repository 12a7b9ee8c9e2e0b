/*
 * Holds a parent's int id and real name, read through getters only.
 */
package com.wp.lexun.model;

/**
 * 家长
 */
public class ParentModel {
	private int id;
	private String real_name;

	public int getId() {
		return id;
	}

	public String getReal_name() {
		return real_name;
	}
}
