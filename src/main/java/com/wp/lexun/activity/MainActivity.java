/*
 * The main screen, with four buttons that map by index to four fragments. showFragment hides every
 * fragment already added, then shows the chosen one, or adds it on its first visit. Fragments are
 * therefore created once per activity and kept alive while hidden.
 */
package com.wp.lexun.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.wp.lexun.R;
import com.wp.lexun.fragment.AnnouncementFragment;
import com.wp.lexun.fragment.MessageManageFragment;
import com.wp.lexun.fragment.PersonalCenterFragment;
import com.wp.lexun.fragment.WorkManageFragment;

/**
 * 主界面：作业管理、私信管理、公告、个人中心
 * 
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * buttons[i] opens fragments[i], so the two arrays must stay in the same order.
	 */
	private final int[] buttons = { R.id.btn_item_one, R.id.btn_item_two,
			R.id.btn_item_three, R.id.btn_item_four };
	private final Fragment[] fragments = { new WorkManageFragment(),
			new MessageManageFragment(), new AnnouncementFragment(),
			new PersonalCenterFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		for (int button : buttons) {
			findViewById(button).setOnClickListener(this);
		}
		// The first tab shows on creation.
		showFragment(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttons.length; i++) {
			// Button ids are distinct, so at most one index matches a click.
			if (buttons[i] == v.getId()) {
				showFragment(i);
			}
		}
	}

	/** 显示选中的部分，其余隐藏；已加载的部分保留，以便其请求返回时仍在界面上 */
	private void showFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			// Only fragments already added can be hidden; ones never opened are left out of the
			// transaction.
			if (fragment.isAdded()) {
				transaction.hide(fragment);
			}
		}
		if (fragments[index].isAdded()) {
			transaction.show(fragments[index]);
		} else {
			// A first visit adds the fragment into R.id.details.
			transaction.add(R.id.details, fragments[index]);
		}
		transaction.commit();
		// Runs the commit now instead of later. Otherwise, a quick second click could still see
		// isAdded() as false and add the same fragment twice.
		getSupportFragmentManager().executePendingTransactions();
	}
}
