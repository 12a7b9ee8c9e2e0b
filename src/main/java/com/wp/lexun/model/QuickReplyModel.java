/*
 * Holds the text of one quick reply, read through a getter only.
 */
package com.wp.lexun.model;

/**
 * 快捷回复
 */
public class QuickReplyModel {
	private String content;

	public String getContent() {
		return content;
	}
}
