/*
 * A read-only holder of an announcement's id, title, post time and content, all strings; no member
 * of the class assigns them.
 */
package com.wp.lexun.model;

/**
 * 公告
 */
public class AnnouncementModel {
	private String id;
	private String title;
	private String post_time;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPost_time() {
		return post_time;
	}

	public String getContent() {
		return content;
	}
}
