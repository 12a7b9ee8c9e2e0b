/*
 * Requests a password reset for the account named by the entered mobile number. The submit click
 * checks that the field isn't empty, then posts it as USERNAME with no cookie header. The reply is
 * shown as a toast in both outcomes, and the screen stays open.
 */
package com.wp.lexun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;
import com.wp.lexun.util.http.RequestParams;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 忘记密码
 * 
 * 
 */
public class ForgetPwdActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.public_topbar_left_button)
	ImageView btnBack;
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.btn_submit)
	Button btnSubmit;
	@ViewInject(id = R.id.et_mobile)
	EditText etMobilePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd);
		initView();
	}

	private void initView() {
		btnBack.setVisibility(View.VISIBLE);
		topbarTitle.setText(R.string.forget_pwd);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.public_topbar_left_button == v.getId()) {
			finish();
		} else if (R.id.btn_submit == v.getId()) {
			// Whitespace-only input counts as empty and sends no request.
			if (etMobilePhone.getText().toString().trim().isEmpty()) {
				CustomToast.showShortText(ForgetPwdActivity.this,
						R.string.mobile_isnot_null);
			} else {
				doForgetPwdReq();
			}
		}
	}

	private void doForgetPwdReq() {
		RequestParams params = new RequestParams();
		params.put("USERNAME", etMobilePhone.getText().toString().trim());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://school-api.example:8000/APIS/V1/forgetpwd/", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						String message = response.optString("message");
						// Show only the text before the "[" suffix, if any
						int end = message.indexOf("[");
						// For example, "abc[x]" shows "abc", and a message with no "[" is shown
						// whole.
						CustomToast.showShortText(ForgetPwdActivity.this,
								end >= 0 ? message.substring(0, end) : message);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CustomToast.showShortText(ForgetPwdActivity.this, content);
					}

				});
	}
}
