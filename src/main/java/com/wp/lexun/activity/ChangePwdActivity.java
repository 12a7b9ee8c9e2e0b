/*
 * Changes the user's password. The submit button, wired by afinal to btnClick, runs doChangePwd.
 * That method checks that the old and new passwords are non-empty and that the new one was typed
 * the same twice, then posts OLDPWD and NEWPWD with the stored access token as a cookie. On
 * success the server message is shown and the screen closes; on failure the error message is shown
 * and the screen stays open.
 */
package com.wp.lexun.activity;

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

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ChangePwdActivity extends FinalActivity {
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.et_oldpwd)
	EditText etOldpwd;
	@ViewInject(id = R.id.et_newpwd)
	EditText etNewpwd;
	@ViewInject(id = R.id.et_newpwd_again)
	EditText etNewpwdAgain;
	/**
	 * afinal calls btnClick for this view, so that method's name and signature must match.
	 */
	@ViewInject(id = R.id.btn_submit, click = "btnClick")
	Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		topbarTitle.setText(R.string.change_pwd);
	}

	public void btnClick(View v) {
		if (R.id.btn_submit == v.getId()) {
			doChangePwd();
		}

	}

	private void doChangePwd() {
		// Inputs are trimmed, so spaces at either end are not sent and a password of only spaces
		// counts as empty.
		String oldpwd = etOldpwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldpwd)) {
			CustomToast.showShortText(this, R.string.old_pwd_not_null);
			return;
		}
		String newpwd = etNewpwd.getText().toString().trim();
		if (TextUtils.isEmpty(newpwd)) {
			CustomToast.showShortText(this, R.string.new_pwd_not_null);
			return;
		}
		String newpwdagain = etNewpwdAgain.getText().toString().trim();
		// Only the first new entry is checked for emptiness. If it is non-empty and equals the
		// repeat, the repeat is non-empty too.
		if (!newpwd.equals(newpwdagain)) {
			CustomToast.showShortText(this, R.string.pwd_not_same);
			return;
		}
		TAIConfig taiConfig = TAPreferenceConfig
				.getPreferenceConfig(ChangePwdActivity.this);
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token="
						+ taiConfig.getString("AccessToken", "")) };
		RequestParams params = new RequestParams();
		params.put("OLDPWD", oldpwd);
		params.put("NEWPWD", newpwd);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(ChangePwdActivity.this, "http://school-api.example:8000/APIS/V1/changepwd/",
				headers, params, null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						CustomToast.showShortText(ChangePwdActivity.this,
								response.optString("message"));
						finish();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						CustomToast.showShortText(ChangePwdActivity.this,
								errorResponse.optString("message"));
					}

				});
	}
}
