/*
 * Shows a private message passed in as the "message" extra and lets the user reply to it. The
 * reply button checks that the trimmed text is not empty. It then posts the message id, the
 * receiver id and the content, with the saved access token sent as a cookie. After a successful
 * reply it shows the server's message and closes.
 */
package com.wp.lexun.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.MessageManageModel;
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
 * 私信详情及回复
 * 
 */
public class MessageDetailActivity extends FinalActivity {
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.public_topbar_left_button, click = "btnClick")
	ImageView btnBack;
	@ViewInject(id = R.id.tv_sender_name)
	TextView tvSender;
	@ViewInject(id = R.id.tv_receive_name)
	TextView tvReceive;
	@ViewInject(id = R.id.tv_student_name)
	TextView tvStudent;
	@ViewInject(id = R.id.tv_content)
	TextView tvContent;
	@ViewInject(id = R.id.tv_message_date_value)
	TextView tvDate;
	@ViewInject(id = R.id.et_reply_content)
	EditText etReplyContent;
	@ViewInject(id = R.id.btn_reply, click = "btnClick")
	Button btnReply;

	/**
	 * Kept from onCreate so the reply can use the message's id and people.
	 */
	private MessageManageModel message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetail);
		btnBack.setVisibility(View.VISIBLE);
		topbarTitle.setText(R.string.messagedetailactivity);
		// The extra must be a Serializable MessageManageModel; its sender, receiver and student
		// must all be set, because each name is read here.
		message = (MessageManageModel) getIntent().getSerializableExtra("message");
		tvSender.setText(message.getSender().getName());
		tvReceive.setText(message.getReceiver().getName());
		tvStudent.setText(message.getStudent().getName());
		tvContent.setText(message.getContent());
		tvDate.setText(message.getPost_time());
	}

	public void btnClick(View v) {
		if (R.id.public_topbar_left_button == v.getId()) {
			finish();
		} else if (R.id.btn_reply == v.getId()) {
			String replyContent = etReplyContent.getText().toString().trim();
			// Blank or whitespace-only input shows a prompt and sends nothing.
			if (TextUtils.isEmpty(replyContent)) {
				CustomToast.showShortText(this, R.string.please_input_reply_content);
			} else {
				doReplyMessageReq(replyContent);
			}
		}
	}

	private void doReplyMessageReq(String replyContent) {
		TAIConfig config = TAPreferenceConfig.getPreferenceConfig(this);
		// replyTo compares the stored real name with the sender's name to decide whether the reply
		// goes to the receiver or to the sender.
		MessageManageModel.Person receiver = message.replyTo(config.getString("RealName", ""));
		RequestParams params = new RequestParams();
		params.put("message_id", message.getId());
		params.put("receiver_id", receiver.getId());
		params.put("content", replyContent);
		// The token saved at login travels as a Cookie header of the form access_token=<token>.
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token=" + config.getString("AccessToken", "")) };
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, "http://api.example:8000/APIS/V1/message/reply/", headers,
				params, null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						CustomToast.showShortText(MessageDetailActivity.this,
								response.optString("message"));
						// The activity closes only after a successful response.
						finish();
					}

				});
	}
}
