/*
 * Shows one homework's course name, content, journal and sign deadline, all read from the intent
 * extras. @ViewInject binds each field to its view id and routes back-button clicks to btnClick by
 * name.
 */
package com.wp.lexun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.WorkManageModel;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 作业详情
 * 
 */
public class HomeworkDetailActivity extends FinalActivity {
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.public_topbar_left_button, click = "btnClick")
	ImageView btnBack;
	@ViewInject(id = R.id.tv_homework_course)
	TextView tvHomeworkCourse;
	@ViewInject(id = R.id.tv_work_content_value)
	TextView tvWorkContent;
	@ViewInject(id = R.id.tv_log_content)
	TextView tvLogContent;
	@ViewInject(id = R.id.tv_sign_limit)
	TextView tvSignLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkdetail);
		btnBack.setVisibility(View.VISIBLE);
		topbarTitle.setText(R.string.homework_detail);
		// The extras must carry a Serializable WorkManageModel under "workmanageModel" and a
		// string under "courseName"; the keys are case-sensitive.
		Bundle bundle = getIntent().getExtras();
		WorkManageModel workManageModel = (WorkManageModel) bundle
				.getSerializable("workmanageModel");
		tvHomeworkCourse.setText(bundle.getString("courseName"));
		tvWorkContent.setText(workManageModel.getContent());
		tvLogContent.setText(workManageModel.getJournal());
		// The deadline string is shown exactly as received.
		tvSignLimit.setText(workManageModel.getSign_limit());
	}

	/**
	 * Found through click = "btnClick"; renaming it means changing the annotation too.
	 */
	public void btnClick(View v) {
		finish();
	}
}
