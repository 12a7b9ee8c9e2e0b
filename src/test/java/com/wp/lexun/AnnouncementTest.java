/*
 * Tests the announcements tab under Robolectric. Each test logs in, taps the third bottom button
 * and waits for the first page of six rows. One test then loads the rest and searches by title.
 * The other opens a single announcement and checks its title, post time and content.
 */
package com.wp.lexun;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.wp.lexun.activity.AnnouncementManageActivity;
import com.wp.lexun.activity.MainActivity;

import org.junit.Test;

/** School announcements: browse, search by title, read one. */
public class AnnouncementTest extends AppTest {
	private MainActivity main;
	private RefreshListview list;

	private void openAnnouncements() {
		main = login();
		click(main, R.id.btn_item_three);
		list = shown(main).findViewById(R.id.lv_announcement);
		// The seeded first page holds 6 announcements.
		waitFor(() -> rows(list) == 6);
	}

	private String title(int row) {
		return text(row(list, row), R.id.tv_announcement_title);
	}

	@Test
	public void browsesAndSearchesAnnouncements() {
		openAnnouncements();
		assertEquals("期末复习计划", title(0));
		// The post time is expected in year-month-day form.
		assertEquals("2026年11月24日", text(row(list, 0), R.id.tv_announcement_time));
		scrollToEnd(list);
		// The second page brings the total to 8, so only 2 came back, less than a full page; the
		// load_full toast is expected.
		waitFor(() -> rows(list) == 8);
		assertToast(R.string.load_full);

		((TextView) shown(main).findViewById(R.id.et_message_title)).setText("通知");
		// Querying with that title keyword narrows the list to 3 rows.
		click(shown(main), R.id.btn_query);
		waitFor(() -> rows(list) == 3);
		assertEquals("运动会通知", title(0));
		assertEquals("寒假放假通知", title(2));
	}

	@Test
	public void readsAnAnnouncement() {
		openAnnouncements();
		View second = row(list, 1);
		// List positions count the header at 0, so data row 1 is position 2.
		list.performItemClick(second, 2, 2);
		AnnouncementManageActivity notice = next(main);
		assertEquals("公告管理", text(notice, R.id.public_topbar_title));
		waitFor(() -> "校园开放日".equals(text(notice, R.id.tv_announcement_manage_title)));
		assertEquals("发表于2026年11月21日", text(notice, R.id.tv_announcement_manage_posttime));
		assertEquals("校园开放日：请各位家长留意学校安排。", text(notice, R.id.tv_announcement_manage_content));
	}
}
