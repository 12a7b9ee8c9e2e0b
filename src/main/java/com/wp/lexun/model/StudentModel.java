/*
 * Holds a student's int id and name, read through getters only.
 */
package com.wp.lexun.model;

/**
 * 学生
 */
public class StudentModel {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
