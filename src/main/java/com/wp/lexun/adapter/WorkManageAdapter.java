/*
 * Lists homework items with a one-based number, the shared course name, content, log and date,
 * plus edit, detail, delete and sign-detail buttons. The adapter itself is every button's click
 * listener. Each button is tagged with its row position, and onClick branches on the button's view
 * id. Edit and detail open screens with the course name and the model, and sign detail opens with
 * just the model id. Delete asks for confirmation, posts a delete request and removes the row only
 * when the request succeeds.
 */
package com.wp.lexun.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.activity.HomeworkDetailActivity;
import com.wp.lexun.activity.SignDetailActivity;
import com.wp.lexun.activity.UpdateHomeworkActivity;
import com.wp.lexun.model.WorkManageModel;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;
import com.wp.lexun.util.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class WorkManageAdapter extends BaseAdapter implements View.OnClickListener {
	private List<WorkManageModel> dataList;
	/**
	 * One course name is shown in every row and passed to the edit and detail screens;
	 * setCourseName replaces it.
	 */
	private String courseName;
	private Context context;
	
	public WorkManageAdapter(Context context, List<WorkManageModel> dataList,String courseName) {
		this.context = context;
		this.dataList = dataList;
		this.courseName = courseName;
	}

	static class ViewHolder {
		TextView workPosition;
		TextView workName;
		TextView workContent;
		TextView workLog;
		TextView date;
		Button btnModify;
		Button btnLookover;
		Button btnDelete;
		Button btnLookoverSign;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_workmanage_list, null);
			viewHolder.workPosition = (TextView) convertView.findViewById(R.id.tv_position);
			viewHolder.workName = (TextView) convertView.findViewById(R.id.tv_work_name_value);
			viewHolder.workContent = (TextView) convertView.findViewById(R.id.tv_work_content_value);
			viewHolder.workLog = (TextView) convertView.findViewById(R.id.tv_work_log_value);
			viewHolder.date = (TextView) convertView.findViewById(R.id.tv_work_date_value);
			viewHolder.btnModify = (Button) convertView.findViewById(R.id.btn_modify);
			viewHolder.btnLookover = (Button) convertView.findViewById(R.id.btn_lookover);
			viewHolder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
			viewHolder.btnLookoverSign = (Button) convertView.findViewById(R.id.btn_lookover_sign);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// One-based numbering, so position 0 shows "1".
		viewHolder.workPosition.setText(position + 1 + "");
		viewHolder.workName.setText(courseName);
		viewHolder.workContent.setText(dataList.get(position).getContent());
		viewHolder.workLog.setText(dataList.get(position).getJournal());
		viewHolder.date.setText(dataList.get(position).getDate());
		// 设置 编辑 查看完成 删除 签字详情 按钮的监听
		viewHolder.btnModify.setOnClickListener(this);
		// Each button's tag is rewritten on every bind so a recycled button carries its current
		// row position, which onClick reads back as an Integer.
		viewHolder.btnModify.setTag(position);
		viewHolder.btnLookover.setOnClickListener(this);
		viewHolder.btnLookover.setTag(position);
		viewHolder.btnDelete.setOnClickListener(this);
		viewHolder.btnDelete.setTag(position);
		viewHolder.btnLookoverSign.setOnClickListener(this);
		viewHolder.btnLookoverSign.setTag(position);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Branches on the layout ids of the four buttons; a click from any other view does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_modify:	// 修改
			// The edit and detail screens receive the same extras: courseName and the row's model
			// as a Serializable under "workmanageModel".
			Bundle data = new Bundle();
			data.putString("courseName", courseName);
			data.putSerializable("workmanageModel", dataList.get((Integer) v.getTag()));
			context.startActivity(new Intent(context, UpdateHomeworkActivity.class).putExtras(data));
			break;
		case R.id.btn_lookover:	// 详情
			Bundle bundle = new Bundle();
			bundle.putString("courseName", courseName);
			bundle.putSerializable("workmanageModel", dataList.get((Integer) v.getTag()));
			context.startActivity(new Intent(context, HomeworkDetailActivity.class).putExtras(bundle));
			break;
		case R.id.btn_delete:	// 删除
			showDeleteDialog((Integer) v.getTag());
			break;
		case R.id.btn_lookover_sign:	// 签字详情
			// Sign detail receives only the homework id, under "id".
			context.startActivity(new Intent(context, SignDetailActivity.class)
					.putExtra("id", dataList.get((Integer) v.getTag()).getId()));
			break;
		default:
			break;
		}

	}

	/** 删除作业对话框 */
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("是否删除？");
		// OK dismisses the dialog and then deletes the row at the captured position; cancel only
		// dismisses.
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				deleteHomework(position);
			}
		});

		alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.create();
		alertDialog.show();
	}

	/** 删除作业方法*/
	private void deleteHomework(final int position) {
		Header[] headers = new Header[1];
		// The stored AccessToken is sent as an access_token cookie, or an empty value if none is
		// saved.
		headers[0] = new BasicHeader("Cookie",
				"access_token=" + TAPreferenceConfig.getPreferenceConfig(context).getString("AccessToken", ""));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The homework id goes in the URL path, and the request body carries an empty
		// RequestParams.
		client.post(context, "http://school-api.example:8000/APIS/V1/homework/teacher/delete/" + dataList.get(position).getId() + "/", headers, 
				params, null, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// Shows the server's "message" field as a short toast.
						CustomToast.showShortText(context, response.optString("message"));
						// The row leaves the shared dataList and the list is redrawn only inside
						// onSuccess, so it stays on screen when the request does not succeed.
						dataList.remove(position);
						notifyDataSetChanged();
					}
				});
		
	}
	
	/**
	 * Visible rows show the new name only when they are rebound, because this does not call
	 * notifyDataSetChanged.
	 */
	public void setCourseName(String courseName){
		this.courseName = courseName;
	}

}
