/*
 * Tests the homework tab under Robolectric against the seeded server: 8 homework entries in the
 * first course and 2 in the second. The tests cover paging and pull-to-refresh in RefreshListview,
 * switching courses, and a refresh that fails. They also cover adding homework to ticked courses
 * with input checks, opening details from a row or its button, editing, deleting after
 * confirmation, and listing who signed. The server's homework list is read and changed directly to
 * check results.
 */
package com.wp.lexun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.wp.lexun.activity.AddHomeWorkActivity;
import com.wp.lexun.activity.HomeworkDetailActivity;
import com.wp.lexun.activity.MainActivity;
import com.wp.lexun.activity.SignDetailActivity;
import com.wp.lexun.activity.UpdateHomeworkActivity;
import com.wp.lexun.adapter.TeacherCourseListAdapter;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;

/** A course's homework: browse, add, see, edit, delete, and who signed. */
public class HomeworkTest extends AppTest {
	private MainActivity main;
	private RefreshListview list;

	/** Logs in and waits for the first course's first page of homework. */
	private void openHomework() {
		main = login();
		list = main.findViewById(R.id.lv_work_manage);
		// The first page shows 6 of the first course's 8 entries.
		waitFor(() -> rows(list) == 6);
	}

	private String content(int row) {
		return text(row(list, row), R.id.tv_work_content_value);
	}

	/**
	 * Returns the server's record with that id, or null once it has been deleted.
	 */
	private Map<String, Object> homework(String id) {
		return server.homework.stream().filter(h -> id.equals(h.get("id"))).findFirst().orElse(null);
	}

	@Test
	public void browsesACourseHomeworkPageByPage() throws InterruptedException {
		openHomework();
		Spinner courses = main.findViewById(R.id.spinner_class_name);
		assertEquals(2, courses.getCount());
		assertEquals("第8课 雪孩子", content(0));
		assertEquals("三年级一班 语文", text(row(list, 0), R.id.tv_work_name_value));

		scrollToEnd(list);
		// The second page adds the remaining 2 entries, for 8 in all, and shows the load_full
		// toast.
		waitFor(() -> rows(list) == 8);
		assertToast(R.string.load_full);
		assertEquals("第1课 古诗两首", content(7));
		// Querying reloads only the first page.
		click(main, R.id.btn_query_work);
		waitFor(() -> rows(list) == 6);

		server.homework.remove(homework("8"));
		// A 600 px drag pulls the header by 300 px, which passes the release point as long as the
		// header is shorter than that; the refresh then reloads without the removed entry.
		drag(list, 600);
		waitFor(() -> "第7课 称象".equals(content(0)));
		// The page is refilled from the remaining 7 entries, so it still has 6 rows.
		assertEquals(6, rows(list));

		courses.setSelection(1);
		waitFor(() -> rows(list) == 2);
		assertEquals("第10课 乘法口诀", content(0));
		courses.setSelection(0);
		waitFor(() -> rows(list) == 6);
		scrollToEnd(list);
		// Paging now brings only 7 rows, one fewer than before.
		waitFor(() -> rows(list) == 7);

		// a refresh fails while the finger still scrolls the list, before the next frame
		server.tokens.clear();
		drag(list, 600);
		String failed = main.getString(R.string.network_error);
		// Runs main-looper tasks one at a time, so the scrolls below happen as soon as the toast
		// appears.
		for (int i = 0; i < 500 && !failed.equals(toast()); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
		for (int i = 0; i < 3; i++) {
			list.scrollListBy(list.getHeight());
		}
		idle();
		// After the failed refresh the list is expected to hold no rows, even after scrolling.
		assertEquals(0, rows(list));
	}

	@Test
	public void queryWithNoCourseAsksForOne() {
		// Cleared before login, so the spinner gets an adapter with no course in it.
		server.courses.clear();
		main = login();
		Spinner courses = main.findViewById(R.id.spinner_class_name);
		waitFor(() -> courses.getAdapter() != null);
		click(main, R.id.btn_query_work);
		assertEquals("请选择课程", toast());
	}

	@Test
	public void addsHomeworkToTheTickedCourses() {
		openHomework();
		click(main, R.id.public_topbar_right_button);
		AddHomeWorkActivity add;
		// The submit runs while the lock on server is held, so no course can be ticked yet and the
		// course prompt is expected.
		synchronized (server) { // the course list is still on its way
			add = next(main);
			click(add, R.id.btn_submit);
			assertToast(R.string.please_input_course_name);
		}
		assertEquals("添加作业", text(add, R.id.public_topbar_title));
		ListView courses = add.findViewById(R.id.lv_course_list);
		waitFor(() -> rows(courses) == 2);
		click(add, R.id.btn_submit);
		assertToast(R.string.please_input_course_name);
		TeacherCourseListAdapter adapter = (TeacherCourseListAdapter) courses.getAdapter();
		((CheckBox) row(courses, 0).findViewById(R.id.cb_course_name)).setChecked(true);
		// Position 1 is drawn into row 0's ticked view; it must show its own unticked state, and
		// the selection must still be course 1 only.
		View recycled = adapter.getView(1, row(courses, 0), courses);
		assertFalse(((CheckBox) recycled.findViewById(R.id.cb_course_name)).isChecked());
		assertEquals("1", adapter.getCourseId());
		((CheckBox) row(courses, 1).findViewById(R.id.cb_course_name)).setChecked(true);
		// Ticked course ids are joined with commas, in list order.
		assertEquals("1,2", adapter.getCourseId());
		click(add, R.id.btn_submit);
		// The inputs are checked in order: course, then content, then journal, then deadline.
		assertToast(R.string.please_input_work_content);
		type(add, R.id.et_work_content, "背诵第九课");
		click(add, R.id.btn_submit);
		assertToast(R.string.please_input_log_content);
		type(add, R.id.et_log_content, "家长签字");
		View deadline = add.findViewById(R.id.tv_sign_date_deadline_value);
		cancelDate(deadline);
		pickDate(deadline, LocalDate.now().minusDays(1));
		click(add, R.id.btn_submit);
		assertEquals("签字到期日不能小于今天", toast());

		LocalDate due = LocalDate.now().plusDays(3);
		pickDate(deadline, due);
		click(add, R.id.btn_submit);
		waitForToast("作业添加成功");
		assertTrue(add.isFinishing());
		// 10 seeded entries plus one entry for each of the 2 ticked courses gives 12.
		assertEquals(12, server.homework.size());
		for (String course : new String[] { "1", "2" }) {
			assertTrue(server.homework.stream().anyMatch(h -> course.equals(h.get("course"))
					&& "背诵第九课".equals(h.get("content")) && "家长签字".equals(h.get("journal"))
					&& (due + " 23:59:59").equals(h.get("sign_limit"))));
		}
	}

	@Test
	public void opensTheHomeworkOfTheRowClicked() {
		openHomework();
		String[] shown = new String[3];
		// Position p is data row p - 1, because the header is at position 0.
		int[] positions = { 1, 2, 6 };
		for (int i = 0; i < positions.length; i++) {
			list.performItemClick(row(list, positions[i] - 1), positions[i], positions[i]);
			HomeworkDetailActivity detail = next(main);
			shown[i] = text(detail, R.id.tv_work_content_value);
		}
		assertEquals("第8课 雪孩子", shown[0]);
		assertEquals("第7课 称象", shown[1]);
		assertEquals("第3课 找春天", shown[2]);

		row(list, 3).findViewById(R.id.btn_lookover).performClick();
		HomeworkDetailActivity detail = next(main);
		assertEquals("作业详情", text(detail, R.id.public_topbar_title));
		assertEquals("三年级一班 语文", text(detail, R.id.tv_homework_course));
		assertEquals("第5课 乌鸦喝水", text(detail, R.id.tv_work_content_value));
		assertEquals("抄写生字并背诵课文", text(detail, R.id.tv_log_content));
		// The detail screen shows the stored deadline string unchanged.
		assertEquals("2026-12-15 23:59:59", text(detail, R.id.tv_sign_limit));
	}

	@Test
	public void editsHomework() {
		openHomework();
		row(list, 0).findViewById(R.id.btn_modify).performClick();
		UpdateHomeworkActivity update = next(main);
		assertEquals("修改作业", text(update, R.id.public_topbar_title));
		assertEquals("第8课 雪孩子", text(update, R.id.et_work_content));
		View deadline = update.findViewById(R.id.tv_sign_limit);
		cancelDate(deadline);
		pickDate(deadline, LocalDate.now().minusDays(1));
		click(update, R.id.btn_submit);
		assertEquals("签字到期日不能小于今天", toast());

		type(update, R.id.et_work_content, "第8课 雪孩子（改）");
		LocalDate due = LocalDate.now().plusDays(7);
		pickDate(deadline, due);
		click(update, R.id.btn_submit);
		waitForToast("作业修改成功");
		assertEquals("第8课 雪孩子（改）", homework("8").get("content"));
		// An edited deadline is stored as the bare date, without a time.
		assertEquals(due.toString(), homework("8").get("sign_limit"));
	}

	@Test
	public void deletesHomeworkAfterConfirming() {
		openHomework();
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		// Deletion waits for the dialog's positive button.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitForToast("作业删除成功");
		assertEquals(null, homework("8"));
		// One row fewer than the 6 shown before.
		assertEquals(5, rows(list));
		assertEquals("第7课 称象", content(0));
	}

	@Test
	public void showsWhoSigned() {
		openHomework();
		row(list, 0).findViewById(R.id.btn_lookover_sign).performClick();
		SignDetailActivity signs = next(main);
		assertEquals("签字详情", text(signs, R.id.public_topbar_title));
		ListView students = signs.findViewById(R.id.list_sign_detail);
		waitFor(() -> rows(students) == 3);
		// Each row gives student name, sign state and signatory; the signatory is empty for
		// students who have not signed.
		String[][] expected = { { "张小明", "未签字", "" }, { "李小红", "已签字", "李强" }, { "王小刚", "未签字", "" } };
		for (int i = 0; i < expected.length; i++) {
			View row = row(students, i);
			assertEquals(expected[i][0], text(row, R.id.student_name));
			assertEquals(expected[i][1], text(row, R.id.sign_state));
			assertEquals(expected[i][2], text(row, R.id.signatory));
		}
	}
}
