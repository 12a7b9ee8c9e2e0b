/*
 * Edits an existing homework item passed in the Intent extras as a WorkManageModel together with
 * its course name. initView fills the editors and the sign-limit date from that model and wires
 * the back, date and submit clicks. The date text view opens a picker dialog that writes the
 * chosen date back as yyyy-MM-dd, and dialogIsShow keeps a second dialog from opening. Submitting
 * checks that this date is not before today, then posts the edited fields with the access-token
 * cookie to an update URL built from the model's id and toasts the server's message.
 */
package com.wp.lexun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wp.lexun.R;
import com.wp.lexun.model.WorkManageModel;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.DateUtil;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;
import com.wp.lexun.util.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class UpdateHomeworkActivity extends FinalActivity {

	/** 头部控件 */
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.public_topbar_left_button)
	ImageView btnBack;
	@ViewInject(id = R.id.tv_homework_course)
	TextView tvHomeworkCourse;
	@ViewInject(id = R.id.et_work_content)
	EditText etWorkContent;
	@ViewInject(id = R.id.et_log_content)
	EditText etLogContent;
	@ViewInject(id = R.id.btn_submit)
	Button btnSubmit;

	@ViewInject(id = R.id.tv_sign_limit)
	TextView tvSignLimit;

	/**
	 * Source of the id used in the update URL and of the initial content, journal and sign-limit
	 * values.
	 */
	private WorkManageModel workManageModel;

	private String courseName;
	/**
	 * Set when the picker opens and cleared on confirm, cancel or dismissal, so repeated taps show
	 * at most one dialog.
	 */
	private Boolean dialogIsShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_homework);
		initView();

	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		workManageModel = (WorkManageModel) bundle
				.getSerializable("workmanageModel");
		courseName = bundle.getString("courseName");
		btnBack.setVisibility(View.VISIBLE);
		topbarTitle.setText(R.string.update_homework);
		tvHomeworkCourse.setText(courseName);
		etWorkContent.setText(workManageModel.getContent());
		etLogContent.setText(workManageModel.getJournal());
		// Keeps only the first ten characters, so a value shaped yyyy-MM-dd HH:mm:ss shows its
		// yyyy-MM-dd part, the same pattern updateHomework parses.
		tvSignLimit.setText(workManageModel.getSign_limit().substring(0, 10));
		tvSignLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!dialogIsShow)
					showTime((TextView) v);

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edited values are read from the views at click time, not from the model.
				updateHomework(workManageModel.getId());
			}
		});
	}

	/**
	 * 修改作业
	 */
	private void updateHomework(String id) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// If the date text fails to parse, end stays 0, which is before today, so the submit stops
		// at the toast below.
		long end = 0;
		try {
			end = dateFormat.parse(tvSignLimit.getText().toString()).getTime();
		} catch (ParseException e) {
		}
		try {
			// Formatting and reparsing the current time yields today at midnight, making the check
			// day-based; a sign limit equal to today passes.
			Date today = dateFormat.parse(dateFormat.format(new Date()));
			if (end < today.getTime()) {
				Toast.makeText(this, "签字到期日不能小于今天", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("content", etWorkContent.getText().toString().trim());
		params.put("journal", etLogContent.getText().toString().trim());
		// The date field is the submit time, not a value the user edits.
		params.put("date",
				DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
		params.put("sign_limit", tvSignLimit.getText().toString());
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(this);
		String token = config.getString("AccessToken", "");

		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token=" + token) };

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8000/APIS/V1/homework/teacher/update/" + id + "/";

		client.post(this, url, headers, params, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// Only a toast follows success; the screen stays open.
						CustomToast.showShortText(UpdateHomeworkActivity.this,
								response.optString("message"));
					}
				});

	}

	private void showTime(final TextView v) {
		// Raised before the dialog exists so taps made while it is being built are ignored too.
		dialogIsShow = true;
		View datepickerview = View.inflate(this, R.layout.time, null);

		final DatePicker datePicker = (DatePicker) datepickerview
				.findViewById(R.id.datePicker1);
		new AlertDialog.Builder(this)
				.setView(datepickerview)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String month;
						String day;
						// DatePicker months start at 0, so index 3 becomes "04"; days below 10 are
						// padded the same way, 9 becoming "09".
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
						// Written in yyyy-MM-dd to match the parser in updateHomework.
						v.setText(datePicker.getYear() + "-" + month + "-"
								+ day);
						dialogIsShow = false;
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogIsShow = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					// Covers dismissal by the back key or an outside touch, which skip both button
					// handlers.
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogIsShow = false;
					}
				}).show();
	}
}
