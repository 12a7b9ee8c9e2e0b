/*
 * Lets a teacher create a homework assignment. onCreate loads the teacher's courses into a list,
 * the user enters content and log text and picks a sign-off deadline in a date dialog, and submit
 * posts everything to the server. getCourseList stores the preference config in taiConfig, and
 * doAddHomeWorkReq later reads the access token from it, so getCourseList must run before any
 * submit. The chosen course id is read back from the list adapter, and dialogIsShow keeps the date
 * dialog from opening twice.
 */
package com.wp.lexun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wp.lexun.R;
import com.wp.lexun.adapter.TeacherCourseListAdapter;
import com.wp.lexun.model.TeacherCourseModel;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.DateUtil;
import com.wp.lexun.util.JsonUtil;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;
import com.wp.lexun.util.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 添加作业
 * 
 */
public class AddHomeWorkActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.public_topbar_left_button)
	ImageView btnBack;
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.et_work_content)
	TextView etWorkContent;
	@ViewInject(id = R.id.tv_sign_date_deadline_value)
	TextView tvSignDateDeadline;
	@ViewInject(id = R.id.btn_submit)
	Button btnSubmit;
	@ViewInject(id = R.id.lv_course_list)
	ListView courseListView;
	@ViewInject(id = R.id.et_log_content)
	TextView etLogContent;

	/**
	 * Assigned in getCourseList; doAddHomeWorkReq reads the access token from it for the cookie
	 * header.
	 */
	private TAIConfig taiConfig;
	/**
	 * True while the date dialog is open. Confirm, cancel and onCancel all set it back to false,
	 * so the deadline view can open the dialog again.
	 */
	private Boolean dialogIsShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before getCourseList and initView run, because the @ViewInject
		// fields they touch are bound from it.
		setContentView(R.layout.addhomework);
		getCourseList();
		initView();
	}

	private void initView() {
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		topbarTitle.setText(R.string.add_home_work);
		// The deadline starts at today in yyyy-MM-dd, the same pattern doAddHomeWorkReq parses, so
		// an untouched deadline passes the date check.
		tvSignDateDeadline.setText(DateUtil.formatDate(
				"yyyy-MM-dd", new Date()));
		tvSignDateDeadline.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	private void getCourseList() {
		taiConfig = TAPreferenceConfig.getPreferenceConfig(this);
		// The stored access token is sent as a cookie; if no token is stored, an empty value is
		// sent.
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token="
						+ taiConfig.getString("AccessToken", "")) };
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, "http://school-api.example:8000/APIS/V1/teacher/course/list/", headers,
				null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// The courses sit under result.rows. The adapter built from them also
						// supplies the chosen course id at submit time.
						JSONObject result = (JSONObject) response
								.opt("result");
						List<TeacherCourseModel> teacherCourseModels = JsonUtil
								.convertJsonToList(
										result.optString("rows"),
										TeacherCourseModel.class);
						courseListView
								.setAdapter(new TeacherCourseListAdapter(
										AddHomeWorkActivity.this,
										teacherCourseModels));
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:// 提交
			doAddHomeWorkReq();
			break;
		case R.id.tv_sign_date_deadline_value:// 签字日期
			if (!dialogIsShow) {
				showTime((TextView) v);
			}
			break;
		case R.id.public_topbar_left_button:// 返回
			finish();
			break;
		}
	}

	private void doAddHomeWorkReq() {
		TeacherCourseListAdapter adapter = (TeacherCourseListAdapter) courseListView
				.getAdapter();
		// The adapter exists only after the course request has succeeded, so a submit before then
		// stops here with the course prompt.
		String courseId = adapter == null ? null : adapter.getCourseId();
		if (TextUtils.isEmpty(courseId)) {
			CustomToast.showShortText(this, R.string.please_input_course_name);
			return;
		}
		String content = etWorkContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			CustomToast.showShortText(this, R.string.please_input_work_content);
			return;
		}
		String logcontent = etLogContent.getText().toString().trim();
		if (TextUtils.isEmpty(logcontent)) {
			CustomToast.showShortText(this, R.string.please_input_log_content);
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// If the deadline text can't be parsed, end stays 0, which is below today's start and so
		// blocks the submit.
		long end = 0;
		try {
			end = sdf.parse(tvSignDateDeadline.getText().toString())
					.getTime();
		} catch (ParseException e) {
		}
		try {
			// Formatting now and parsing it back yields midnight today. A deadline of today (end
			// == start) is therefore allowed, and only earlier days are rejected.
			String result = sdf.format(new Date());
			Date date2 = sdf.parse(result);
			long start = date2.getTime();
			if (end < start) {
				Toast.makeText(this, "签字到期日不能小于今天",
						Toast.LENGTH_SHORT).show();
				return;
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("journal", logcontent);
		params.put("date", DateUtil.formatDate(
				"yyyy-MM-dd HH:mm:ss", new Date()));
		// The deadline is sent as the end of the chosen day, that day plus 23:59:59, while date
		// carries the current moment.
		params.put("sign_limit",
				tvSignDateDeadline.getText().toString() + " 23:59:59");
		params.put("courses", courseId);
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token="
						+ taiConfig.getString("AccessToken", "")) };
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, "http://school-api.example:8000/APIS/V1/homework/teacher/add/", headers,
				params, null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// Shows the server's message and closes the screen; only the success
						// callback is handled here.
						CustomToast.showShortText(AddHomeWorkActivity.this,
								response.optString("message"));
						finish();
					}

				});

	}

	private void showTime(final TextView v) {
		dialogIsShow = true;
		// Inflates a layout holding the DatePicker; the picked value is written back into the view
		// passed in.
		final View timeDialog = View.inflate(this, R.layout.time, null);
		final DatePicker datePicker = (DatePicker) timeDialog
				.findViewById(R.id.datePicker1);
		new AlertDialog.Builder(this).setView(timeDialog)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String month;
						String day;

						// DatePicker months start at 0, so one is added and single digits are
						// zero-padded. Month index 0 gives "01" and day 5 gives "05", matching
						// yyyy-MM-dd.
						if (datePicker.getMonth() + 1 >= 10) {
							month = "" + (datePicker.getMonth() + 1);
						} else {
							month = "0" + (datePicker.getMonth() + 1);
						}

						if (datePicker.getDayOfMonth() >= 10) {
							day = "" + datePicker.getDayOfMonth();
						} else {
							day = "0" + datePicker.getDayOfMonth();
						}
						dialog.dismiss();
						v.setText(datePicker.getYear() + "-" + month + "-"
								+ day);
						dialogIsShow = false;
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					// The positive button carries the cancel label and only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogIsShow = false;

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Covers cancelling without either button, such as with the back key, so the
					// flag is cleared there too.
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogIsShow = false;
					}
				}).show();
	}
}
