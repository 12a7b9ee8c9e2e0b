/*
 * Builds a bare RefreshListview over six rows with a page size of 6, counting refresh and load
 * callbacks. It then checks the list's response to drags and to scrolling to the end through those
 * counts and the visibility of its header and footer views. @Before gives each test a fresh list
 * and zeroed counters.
 */
package com.wp.lexun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list's pull to refresh, load at the end, and footer states. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListviewTest {
	private RefreshListview list;
	private int refreshes;
	private int loads;

	@Before
	public void showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new RefreshListview(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.test_list_item,
				Arrays.asList("1", "2", "3", "4", "5", "6")));
		// A page size equal to the six rows makes setResultSize(6) read as a full page, after
		// which more may follow.
		list.setPageSize(6);
		list.setOnRefreshListener(() -> refreshes++);
		list.setOnLoadListener(() -> loads++);
	}

	private int shows(int id) {
		return list.findViewById(id).getVisibility();
	}

	@Test
	public void refreshesOnlyWhenPulledPastTheHeaderAndNotTwice() {
		assertFalse(list.getAdapter().isEnabled(0));
		// A drag of 4 only shows the arrow. A drag of 600 starts one refresh and shows the
		// refreshing view in place of the arrow.
		AppTest.drag(list, 4);
		assertEquals(0, refreshes);
		assertEquals(View.VISIBLE, shows(R.id.arrow));
		AppTest.drag(list, 600);
		assertEquals(1, refreshes);
		assertEquals(View.VISIBLE, shows(R.id.refreshing));
		assertEquals(View.GONE, shows(R.id.arrow));
		// While a refresh is running, pulling again does not fire a second one; onRefreshComplete
		// is what lets the next pull refresh.
		AppTest.drag(list, 600);
		assertEquals(1, refreshes);
		list.onRefreshComplete();
		assertEquals(View.GONE, shows(R.id.refreshing));
		AppTest.drag(list, 600);
		assertEquals(2, refreshes);
	}

	@Test
	public void loadsAtTheLastRowOnlyAfterAFullPageWhileEnabled() {
		// A result of 3, less than the page of 6, marks the end: the footer shows loadFull and
		// reaching the last row loads nothing.
		list.setResultSize(3);
		assertEquals(View.VISIBLE, shows(R.id.loadFull));
		AppTest.scrollToEnd(list);
		assertEquals(0, loads);

		list.setResultSize(6);
		assertEquals(View.VISIBLE, shows(R.id.more));
		AppTest.scrollToEnd(list);
		assertEquals(1, loads);
		assertEquals(View.VISIBLE, shows(R.id.loading));
		// Only one load runs at a time; onLoadComplete lets the next scroll to the end load again.
		AppTest.scrollToEnd(list);
		assertEquals(1, loads);
		list.onLoadComplete();
		AppTest.scrollToEnd(list);
		assertEquals(2, loads);

		list.onLoadComplete();
		// With loading turned off, even a full result shows loadFull and loads nothing.
		list.setLoadEnable(false);
		list.setResultSize(6);
		assertEquals(View.VISIBLE, shows(R.id.loadFull));
		AppTest.scrollToEnd(list);
		assertEquals(2, loads);
		// After onRefreshComplete and a new full result, reaching the end loads again, though
		// setLoadEnable(false) was not undone.
		list.onRefreshComplete();
		list.setResultSize(6);
		AppTest.scrollToEnd(list);
		assertEquals(3, loads);
		// An empty result shows the noData footer.
		list.setResultSize(0);
		assertEquals(View.VISIBLE, shows(R.id.noData));
	}
}
