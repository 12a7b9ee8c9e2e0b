/*
 * Exercises the private-message part against the server's seeded eight messages, which the server
 * lists newest first by id, with the first page waited for as six rows. openMessages sets the main
 * and list fields that each test then uses. replies() flattens server.replies into
 * "message>receiver:content" pairs, so one comparison checks the order, target and text of every
 * reply sent.
 */
package com.wp.lexun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.wp.lexun.activity.AddMessageActivity;
import com.wp.lexun.activity.MainActivity;
import com.wp.lexun.activity.MessageDetailActivity;
import com.wp.lexun.activity.ReplyAllActivity;

import java.util.Map;

import org.junit.Test;

/** Private messages with parents: browse, read and reply, reply to all, send. */
public class MessageTest extends AppTest {
	private MainActivity main;
	private RefreshListview list;

	/** Logs in, opens the messages and waits for their first page. */
	private void openMessages() {
		main = login();
		showMessages();
	}

	private void showMessages() {
		click(main, R.id.btn_item_two);
		list = shown(main).findViewById(R.id.lv_message_manage);
		waitFor(() -> rows(list) == 6);
	}

	/**
	 * Reads the server's own copy of a message by string id; get() fails the test with
	 * NoSuchElementException when no message matches.
	 */
	private Map<String, Object> message(String id) {
		return server.messages.stream().filter(m -> id.equals(m.get("id"))).findFirst().get();
	}

	private String replies() {
		StringBuilder replies = new StringBuilder();
		for (Map<String, Object> reply : server.replies) {
			replies.append(reply.get("message_id")).append('>').append(reply.get("receiver_id"))
					.append(':').append(reply.get("content")).append(' ');
		}
		// trim drops the last separator; with no replies the result is "".
		return replies.toString().trim();
	}

	@Test
	public void browsesMessagesPageByPage() {
		openMessages();
		// Row 0 is message 8. Even-numbered seeded messages go from the teacher to a parent, and
		// those whose number is a multiple of 3 are already replied, so row 2 (message 6) shows
		// the replied status.
		View newest = row(list, 0);
		assertEquals("王丽", text(newest, R.id.tv_sender_name));
		assertEquals("王军", text(newest, R.id.tv_receive_name));
		assertEquals("王小刚", text(newest, R.id.tv_student_name));
		assertEquals("关于王小刚的学习情况（8）", text(newest, R.id.tv_message_content_value));
		assertEquals("未回复", text(newest, R.id.tv_message_status_value));
		assertEquals("2026-12-08 18:30:00", text(newest, R.id.tv_message_date_value));
		assertEquals("已回复", text(row(list, 2), R.id.tv_message_status_value));

		// Scrolling to the end brings in the second page with messages 2 and 1, making 8 rows.
		scrollToEnd(list);
		waitFor(() -> rows(list) == 8);
		assertEquals("关于张小明的学习情况（1）", text(row(list, 7), R.id.tv_message_content_value));
	}

	@Test
	public void readsAMessageAndRepliesToTheOtherSide() {
		openMessages();
		// The position passed is the row plus one, since the list's position 0 is not a data row.
		// Row 1 is message 7, sent by parent 12.
		list.performItemClick(row(list, 1), 2, 2);
		MessageDetailActivity detail = next(main);
		assertEquals("私信详情", text(detail, R.id.public_topbar_title));
		assertEquals("李强", text(detail, R.id.tv_sender_name));
		assertEquals("关于李小红的学习情况（7）", text(detail, R.id.tv_content));
		click(detail, R.id.btn_reply);
		assertToast(R.string.please_input_reply_content);
		type(detail, R.id.et_reply_content, "好的");
		click(detail, R.id.btn_reply);
		waitForToast("回复成功");
		assertTrue(detail.isFinishing());

		// Message 8 was sent by the teacher, so its reply goes to its receiver (13), while the
		// reply to message 7 went to its sender (12).
		list.performItemClick(row(list, 0), 1, 1);
		detail = next(main);
		assertEquals("王军", text(detail, R.id.tv_receive_name));
		type(detail, R.id.et_reply_content, "请查收");
		click(detail, R.id.btn_reply);
		waitFor(detail::isFinishing);
		assertEquals("7>12:好的 8>13:请查收", replies());
		assertEquals("2", message("7").get("status"));
	}

	@Test
	public void repliesToAllUnrepliedMessages() {
		openMessages();
		click(shown(main), R.id.public_topbar_left_button);
		ReplyAllActivity replyAll = next(main);
		assertEquals("全部回复", text(replyAll, R.id.public_topbar_title));
		Spinner quickReplies = replyAll.findViewById(R.id.spinner_quick_reply);
		waitFor(() -> quickReplies.getCount() == 3);
		quickReplies.setSelection(2);
		waitFor(() -> "请家长督促孩子按时完成作业。".equals(text(replyAll, R.id.et_message_content)));
		type(replyAll, R.id.et_message_content, "");
		// Emptying the filled-in quick reply must be refused before anything is sent.
		click(replyAll, R.id.btn_reply_all);
		assertToast(R.string.please_input_reply_content);
		type(replyAll, R.id.et_message_content, "收到");
		click(replyAll, R.id.btn_reply_all);
		waitForToast("回复成功");
		assertTrue(replyAll.isFinishing());
		// a message the teacher sent goes to its receiver, one a parent sent to its sender
		assertEquals("8>13:收到 7>12:收到 5>15:收到 4>14:收到", replies());

		// After reopening, every row on the first page is replied, so replying to all has nothing
		// to do.
		main = open(new Intent(main, MainActivity.class));
		showMessages();
		click(shown(main), R.id.public_topbar_left_button);
		assertToast(R.string.not_need_reply);
	}

	@Test
	public void sendsANewMessageToAParent() {
		openMessages();
		click(shown(main), R.id.public_topbar_right_button);
		AddMessageActivity add = next(main);
		assertEquals("发私信", text(add, R.id.public_topbar_title));
		ListView students = add.findViewById(R.id.lv_student);
		// The teacher's first course has students 1 to 3, and row 0 is student 1.
		waitFor(() -> rows(students) == 3);
		((ViewGroup) row(students, 0)).getChildAt(0).performClick();
		Spinner parents = add.findViewById(R.id.parent_name);
		// Student 1 has two parents, 11 and 20, so selection 1 picks parent 20.
		waitFor(() -> parents.getCount() == 2);
		parents.setSelection(1);
		idle();
		type(add, R.id.et_message_content, "明天请带家长签字的作业本");
		click(add, R.id.btn_submit);
		waitForToast("私信发送成功");
		// message/send appends the new message with the next free id, so it is the last one in the
		// server's list.
		Map<String, Object> sent = server.messages.get(server.messages.size() - 1);
		assertEquals("明天请带家长签字的作业本", sent.get("content"));
		assertEquals("20", ((Map<?, ?>) sent.get("receiver")).get("id"));
		assertEquals("1", ((Map<?, ?>) sent.get("student")).get("id"));
		assertTrue(add.isFinishing());
	}
}
