/*
 * Shows the sign list for one homework item, identified by the "id" extra from the launching
 * Intent. onCreate sets up the top bar and immediately requests the list, sending the stored
 * access token as a cookie. The result's rows are converted to SignListModel objects and handed to
 * a SignDetailAdapter on the list view. Only the back button is wired to btnClick, which closes
 * the screen.
 */
package com.wp.lexun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.adapter.SignDetailAdapter;
import com.wp.lexun.model.SignListModel;
import com.wp.lexun.util.JsonUtil;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class SignDetailActivity extends FinalActivity {
 @ViewInject(id = R.id.public_topbar_title)
 TextView topbarTitle;
 @ViewInject(id = R.id.public_topbar_left_button, click = "btnClick")
 ImageView btnBack;
 
 @ViewInject(id=R.id.list_sign_detail)
 ListView signList;
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_sign_detail);
	 btnBack.setVisibility(View.VISIBLE);
	 topbarTitle.setText(R.string.sign_detail);
	 // Passed straight into the URL path, so the request is sent as soon as the screen is created.
	 String id = getIntent().getStringExtra("id");
	 doNoticelistRequest(id);
 }
 
 public void btnClick(View view){
	 switch (view.getId()) {
	case R.id.public_topbar_left_button:
		finish();
		break;

	default:
		break;
	}
 }
 
 private void doNoticelistRequest(String id){
	 TAIConfig config = TAPreferenceConfig
				.getPreferenceConfig(SignDetailActivity.this);
		String token = config.getString("AccessToken", "");
		Header[] headers = new Header[] {
				new BasicHeader("Cookie","access_token="+token)};
		AsyncHttpClient client = new AsyncHttpClient();
		// The id becomes a path segment, e.g. id "7" gives .../sign/list/7/.
		String url = "http://api.example:8000/APIS/V1/homework/teacher/sign/list/"+id+"/";

		client.get(this, url,headers, null,
				new JsonHttpResponseHandler() {
			        @Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// The rows field is JSON text that JsonUtil turns into model objects; each
						// call builds a new adapter, replacing whatever the list showed.
						JSONObject json_result = (JSONObject) response.opt("result");
						List<SignListModel> signlist = JsonUtil.convertJsonToList(json_result.optString("rows"), SignListModel.class);
						SignDetailAdapter adapter = new SignDetailAdapter(SignDetailActivity.this,signlist);
						signList.setAdapter(adapter);
					}
		});
	 
 }

}
