/*
 * Shows students as radio buttons of which only one stays checked, and checking a student fetches
 * that student's parents from the server and hands the parsed list to the supplied Handler.
 * getView sets each radio button's view id to its row position. A later check looks up the
 * previously checked button by that id in the Activity and unchecks it. checkedId and studentId
 * are shared between the row listeners, getView and the request. getStudentId returns the last
 * checked student's id, or 0 before any row is checked.
 */
package com.wp.lexun.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.wp.lexun.R;
import com.wp.lexun.model.ParentModel;
import com.wp.lexun.model.StudentModel;
import com.wp.lexun.util.JsonUtil;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class AddMsgStudentAdapter extends BaseAdapter {
	/**
	 * Position of the checked row, which is also that row's radio button view id; -1 means nothing
	 * is checked yet.
	 */
	private int checkedId = -1;
	private List<StudentModel> datalist;
	private LayoutInflater layoutInflater;
	private Activity context;
	private Handler mhandler;
	/**
	 * Id of the student in the last checked row, used in the parent request path and returned by
	 * getStudentId.
	 */
	private int studentId;

	public AddMsgStudentAdapter(Activity context, List<StudentModel> list,
			Handler mhandler) {
		this.layoutInflater = LayoutInflater.from(context);
		this.datalist = list;
		this.context = context;
		this.mhandler = mhandler;

	}

	static class ViewHolder {
		RadioButton radioButton;

	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (contentView == null) {

			contentView = layoutInflater.inflate(
					R.layout.adapter_add_msg_student, null);

			viewHolder = new ViewHolder();
			viewHolder.radioButton = (RadioButton) contentView
					.findViewById(R.id.rb_student);

			viewHolder.radioButton.setChecked(false);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();

		}
		// The view id equals the position so context.findViewById(checkedId) can reach the checked
		// row later; a recycled view takes the id of its new position.
		viewHolder.radioButton.setId(position);
		viewHolder.radioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						//如果是选中的
						if (isChecked) {
							// Example: row 2 is checked, then row 5; checkedId is still 2, so the
							// button with id 2 is found and unchecked before checkedId becomes 5.
							// A null lookup is skipped.
							if (checkedId != -1) {
								//有存留
								final RadioButton checkedButton = (RadioButton) context
										.findViewById(checkedId);
								if (checkedButton != null) {
									//不为空
									if (position != checkedId) {
										//获取此前的点击
										checkedButton.setChecked(false);
									}
								}
							}
							//保存id
							checkedId = buttonView.getId();
							studentId = datalist.get(position).getId();
							//获取家长信息列表
							getParentList();
						} 
						
						
					}

				});
		// The checked state comes from checkedId rather than from the recycled view, so a reused
		// row shows the state of its new position.
		if (position == checkedId) {
			viewHolder.radioButton.setChecked(true);
		} else {
			viewHolder.radioButton.setChecked(false);
		}

		viewHolder.radioButton.setText(datalist.get(position).getName());

		return contentView;

	}

	/**
	 * 获取家长列表
	 */
	private void getParentList() {
		// The stored AccessToken is sent as an access_token cookie, or an empty value if none is
		// saved.
		Header[] headers = new Header[1];
		headers[0] = new BasicHeader(
				"Cookie",
				"access_token="
						+ TAPreferenceConfig.getPreferenceConfig(context)
								.getString("AccessToken", ""));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(context, "http://school-api.example:8000/APIS/V1/parent/list/" + studentId
				+ "/", headers, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// The response is read as result.rows, and the rows string is converted to a
				// ParentModel list.
				JSONObject json = (JSONObject) response.opt("result");
				List<ParentModel> parentList = JsonUtil.convertJsonToList(
						json.optString("rows"), ParentModel.class);
				if (mhandler != null) {
					// Only msg.obj is set, so the handler tells this message apart by its List
					// payload, with what left at 0.
					Message msg = new Message();
					msg.obj = parentList;
					mhandler.sendMessage(msg);
				}

			}
		});

	}

	public int getStudentId() {
		return studentId;
	}

}
