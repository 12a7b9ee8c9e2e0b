package com.wp.lexun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;


import com.wp.lexun.activity.MainActivity;
import com.wp.lexun.util.config.TAPreferenceConfig;

import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SchoolApiServer;

/** Runs the app under Robolectric against the school API stand-in, started once and seeded anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static SchoolApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SchoolApiServer.start();
	}

	@Before
	public void seedServer() {
		server.seed();
	}

	/** Lets the main looper run until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitForToast(int resId) {
		waitForToast(RuntimeEnvironment.getApplication().getString(resId));
	}

	/** The launcher activity, as the manifest names it. */
	protected static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.wp.lexun");
		assertNotNull(intent);
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity that the given one started last. */
	protected static <T extends Activity> T next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Logs in from the launcher as the seeded teacher and opens the main screen. */
	protected static MainActivity login() {
		Activity login = launch();
		type(login, R.id.et_account_input, SchoolApiServer.ACCOUNT);
		type(login, R.id.et_password_input, server.password);
		click(login, R.id.btn_login);
		return next(login);
	}

	/** The view of the part of the main screen that shows now. */
	protected static View shown(MainActivity main) {
		ViewGroup details = main.findViewById(R.id.details);
		for (int i = 0; i < details.getChildCount(); i++) {
			if (details.getChildAt(i).getVisibility() == View.VISIBLE) {
				return details.getChildAt(i);
			}
		}
		return null;
	}

	protected static String token() {
		return TAPreferenceConfig.getPreferenceConfig(RuntimeEnvironment.getApplication())
				.getString("AccessToken", "");
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	protected static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The row views of a list, headers and footers left out, laid out. */
	protected static View row(ListView list, int index) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Rows in a list's own adapter, its header and footer left out. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the list to its top, drags a finger down it by dy pixels and lets go. */
	protected static void drag(ListView list, int dy) {
		idle();
		while (list.canScrollList(-1)) {
			list.scrollListBy(-list.getHeight());
			idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	/** Clicks a button of the dialog shown last. */
	protected static void clickDialog(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		idle();
	}

	/** Picks a date in the date dialog the view opens anew, and confirms it. */
	protected static void pickDate(View dateView, LocalDate date) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dateView.performClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != before && dialog.isShowing());
		DatePicker picker = dialog.findViewById(R.id.datePicker1);
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
	}

	/** Opens the date dialog of the view and leaves it with the back key. */
	protected static void cancelDate(View dateView) {
		assertTrue(dateView.performClick());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void assertToast(int resId) {
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
	}
}
