/*
 * Checks the account and password fields, then posts them to the login API as the USERNAME and
 * PASSWORD form fields. On success it stores the returned access token, real name and school name
 * in the preference config, opens MainActivity and closes itself. On failure it shows the server's
 * message field as a toast. Both buttons share btnClick, which tells them apart by view id.
 */
package com.wp.lexun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;
import com.wp.lexun.util.http.RequestParams;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends FinalActivity {
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.et_account_input)
	EditText etAccount;
	@ViewInject(id = R.id.et_password_input)
	EditText etPassword;
	@ViewInject(id = R.id.btn_login, click = "btnClick")
	Button btnLogin;
	@ViewInject(id = R.id.btn_forget_password, click = "btnClick")
	Button btnForgetPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		topbarTitle.setText(R.string.loginactivity);
	}

	public void btnClick(View v) {
		// The login button and the forgot-password button both arrive here; the view id picks the
		// action.
		if (R.id.btn_login == v.getId()) {
			doLogin();
		} else if (R.id.btn_forget_password == v.getId()) {
			startActivity(new Intent(this, ForgetPwdActivity.class));
		}
	}

	private void doLogin() {
		// Both inputs are trimmed. The account is checked first, so with both fields empty only
		// the mobile-number prompt appears.
		String account = etAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			CustomToast.showShortText(this, R.string.please_input_mobile);
			return;
		}
		String password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			CustomToast.showShortText(this, R.string.please_input_password);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("USERNAME", account);
		params.put("PASSWORD", password);
		AsyncHttpClient client = new AsyncHttpClient();
		// The request runs asynchronously; the handler methods run later, after the response
		// arrives.
		client.post("http://school-api.example:8000/APIS/V1/login/", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// The stored values come from the "result" object of the response.
						JSONObject result = response.optJSONObject("result");
						TAIConfig taiConfig = TAPreferenceConfig
								.getPreferenceConfig(LoginActivity.this);
						// MessageDetailActivity later reads AccessToken to build its Cookie
						// header, and reads RealName to choose whom a reply goes to.
						taiConfig.setString("AccessToken", result.optString("access_token"));
						taiConfig.setString("RealName", result.optString("real_name"));
						taiConfig.setString("SchoolName", result.optString("school_name"));
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// Finishing removes login from the back stack, so Back on the main screen
						// does not return here.
						finish();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						CustomToast.showShortText(LoginActivity.this,
								errorResponse.optString("message"));
					}

				});
	}
}
