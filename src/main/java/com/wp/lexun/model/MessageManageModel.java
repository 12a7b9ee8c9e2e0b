/*
 * A Serializable private message: id, content, status and post time as strings, plus three Person
 * values for sender, receiver and student. Because the nested Person class is Serializable too,
 * the whole object can travel in an intent extra, as MessageDetailActivity expects.
 */
package com.wp.lexun.model;

import java.io.Serializable;

/**
 * 私信
 */
public class MessageManageModel implements Serializable {
	private String id;
	private String content;
	/** 1 未回复, 2 已回复 */
	private String status;
	private String post_time;
	private Person sender;
	private Person receiver;
	private Person student;

	/** 发送人、接收人、学生 */
	public static class Person implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getPost_time() {
		return post_time;
	}

	public Person getSender() {
		return sender;
	}

	public Person getReceiver() {
		return receiver;
	}

	public Person getStudent() {
		return student;
	}

	/** 回复对象：自己发出的私信回复给接收人，否则回复给发送人 */
	public Person replyTo(String realName) {
		// Compares names, not ids. If realName equals the sender's name, the receiver is returned;
		// otherwise the sender is. realName must not be null, because equals is called on it.
		return realName.equals(sender.getName()) ? receiver : sender;
	}
}
