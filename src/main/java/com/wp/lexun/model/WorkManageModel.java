/*
 * A Serializable homework record with id, content, journal, date and sign deadline as strings.
 * Being Serializable lets HomeworkDetailActivity receive it from the "workmanageModel" extra.
 */
package com.wp.lexun.model;

import java.io.Serializable;

/**
 * 作业
 */
public class WorkManageModel implements Serializable {
	private String id;
	private String content;
	private String journal;
	private String date;
	private String sign_limit;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getJournal() {
		return journal;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Returned as stored; no formatting is applied here.
	 */
	public String getSign_limit() {
		return sign_limit;
	}
}
