/*
 * Lets the user send one reply to a set of messages at once. onCreate reads the comma-joined
 * message and receiver ids from the launching Intent, then loads quick-reply phrases into a
 * spinner whose selection fills the text box. Tapping the reply button checks that the text is not
 * empty and posts it, sending the stored access token as a cookie. A successful response shows the
 * server's message and closes the screen.
 */
package com.wp.lexun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.QuickReplyModel;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.JsonUtil;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;
import com.wp.lexun.util.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ReplyAllActivity extends FinalActivity {
	/**
	 * The click attribute on this button and both top-bar buttons routes them all to btnClick,
	 * which dispatches on the view id.
	 */
	@ViewInject(click = "btnClick", id = R.id.btn_reply_all)
	Button btnReplyAll;
	
	/** 头部控件 */
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	@ViewInject(id = R.id.public_topbar_left_button, click = "btnClick")
	ImageView btnBack;
	@ViewInject(id = R.id.public_topbar_right_button, click = "btnClick")
	ImageView btnRight;
	
	@ViewInject(id = R.id.et_message_content)
	EditText etMessageContent;
	@ViewInject(id=R.id.spinner_quick_reply)
	Spinner spinnerQuickReply;
	
	/**
	 * Comma-separated id lists exactly as received from the Intent; doReplyMessageReq strips the
	 * trailing part after the last comma before sending.
	 */
	private String messageid;
	private String receiveid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_all);
		topbarTitle.setText(R.string.reply_all_title);
		btnBack.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		
		messageid = getIntent().getStringExtra("messageid");
		receiveid  = getIntent().getStringExtra("receiveid");
		getQuickReply();
	}
	
	private void getQuickReply(){
		TAIConfig config = TAPreferenceConfig
				.getPreferenceConfig(this);
		// With no saved token the default empty string gives the cookie "access_token=", and the
		// request is still sent.
		String token = config.getString("AccessToken", "");
		Header[] headers = new Header[]{
				new BasicHeader("Cookie","access_token="+token),
		};
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, "http://api.example:8000/APIS/V1/message/quickreply/all/", headers, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				 JSONObject json_result = (JSONObject) response.opt("result");
				 List<QuickReplyModel> lists = JsonUtil.convertJsonToList(json_result.optString("rows"), QuickReplyModel.class);
				 // Declared final so the selection listener can read it; spinner positions match
				 // list indexes because the adapter is built from this same list.
				 final List<String> reply = new ArrayList<String>();
				 for(int i = 0;i<lists.size();i++){
					 reply.add(lists.get(i).getContent());
				 }
				 
				 spinnerQuickReply.setAdapter(new ArrayAdapter(ReplyAllActivity.this,R.layout.test_list_item,reply));
				 spinnerQuickReply.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing a phrase overwrites whatever the user had typed.
						etMessageContent.setText(reply.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}
		});
		
	}
	
	public void btnClick(View view){
		switch (view.getId()) {
		case R.id.btn_reply_all:
			String replyContent = etMessageContent.getEditableText().toString();
			// Only zero-length text is rejected with a toast; text made only of spaces passes and
			// is sent.
			if(TextUtils.isEmpty(replyContent)){
				CustomToast.showShortText(this, R.string.please_input_reply_content);
			}else{
				doReplyMessageReq(replyContent);
			}
			break;
		case R.id.public_topbar_left_button:
			finish();
			break;
		case R.id.public_topbar_right_button:
			// Opens the new-message screen on top of this one without finishing it.
			startActivity(new Intent(this,AddMessageActivity.class));
			break;
		default:
			break;
		}
	}
	
	
	private void doReplyMessageReq(String replyContent){
		TAIConfig config = TAPreferenceConfig
				.getPreferenceConfig(this);
		String token = config.getString("AccessToken", "");
		
		RequestParams params = new RequestParams();
		// Cuts everything from the last comma on, e.g. "12,15," becomes "12,15".
		params.put("message_id", messageid.substring(0, messageid.lastIndexOf(",")));
		params.put("receiver_id", receiveid.substring(0, receiveid.lastIndexOf(",")));
		params.put("content", replyContent);
		
		Header[] headers = new Header[]{
				new BasicHeader("Cookie","access_token="+token),
		};
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this,"http://api.example:8000/APIS/V1/message/reply/", headers, params,null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				CustomToast.showShortText(ReplyAllActivity.this, response.optString("message",""));
				// The screen closes only in the success callback; on any other outcome it stays
				// open with the text intact.
				ReplyAllActivity.this.finish();
			}
			
		});
	}

}
