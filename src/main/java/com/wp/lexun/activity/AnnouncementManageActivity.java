/*
 * Shows one notice in detail. onCreate reads the noticeid extra and requests that notice, and the
 * success callback stores the parsed rows and calls initView again to fill in the title, post time
 * and content. The first initView call comes before the response and only sets up the top bar,
 * because the model list is still null then.
 */
package com.wp.lexun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.AnnouncementModel;
import com.wp.lexun.util.DateUtil;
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

/**
 * 公告管理
 * 
 * 
 */
public class AnnouncementManageActivity extends FinalActivity {
	@ViewInject(id = R.id.public_topbar_left_button)
	ImageView btnBack;
	@ViewInject(id = R.id.public_topbar_title)
	TextView tvTitle;
	@ViewInject(id = R.id.tv_announcement_manage_title)
	TextView tvAnnouncementManageTitle;
	@ViewInject(id = R.id.tv_announcement_manage_posttime)
	TextView tvAnnouncementManagePosttime;
	@ViewInject(id = R.id.tv_announcement_manage_content)
	TextView tvAnnouncementManageContent;

	private List<AnnouncementModel> announcementModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcementmanage);
		Bundle bundle = getIntent().getExtras();
		// The request is asynchronous, so initView below runs first with no data.
		doNoticeContentRequest(bundle.getString("noticeid"));
		initView();
	}

	private void initView() {
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle.setText(R.string.announcement_manage);
		// Only the first of the parsed rows is displayed.
		if (announcementModels != null) {
			tvAnnouncementManageTitle.setText(announcementModels.get(0)
					.getTitle());
			// The post time is shortened by DateUtil.yearMonthDay and prefixed with the label
			// meaning "posted on".
			tvAnnouncementManagePosttime.setText("发表于"
					+ DateUtil.yearMonthDay(announcementModels.get(0)
							.getPost_time()));
			tvAnnouncementManageContent.setText(announcementModels.get(0)
					.getContent());
		}
	}

	private void doNoticeContentRequest(String noticeId) {
		TAIConfig taiConfig = TAPreferenceConfig
				.getPreferenceConfig(AnnouncementManageActivity.this);
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token="
						+ taiConfig.getString("AccessToken", "")) };
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, "http://school-api.example:8000/APIS/V1/notice/" + noticeId + "/",
				headers, null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						JSONObject result = (JSONObject) response
								.opt("result");
						announcementModels = JsonUtil.convertJsonToList(
								result.optString("rows"),
								AnnouncementModel.class);
						// Re-running initView fills the text views now that announcementModels is
						// set.
						initView();
					}

				});
	}
}
