/*
 * Binds message records to list rows showing sender, receiver and student names, the content, a
 * reply status and the post time. Inflated rows are reused through a ViewHolder kept in the view
 * tag.
 */
package com.wp.lexun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.MessageManageModel;

import java.util.List;

public class MessageManageAdapter extends BaseAdapter {
	private List<MessageManageModel> dataList;
	private Context context;

	public MessageManageAdapter(Context context, List<MessageManageModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	static class ViewHolder {
		TextView sender;
		TextView receive;
		TextView student;
		TextView content;
		TextView status;
		TextView date;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_messagemanage_list, null);
			viewHolder = new ViewHolder();
			viewHolder.sender = (TextView) convertView.findViewById(R.id.tv_sender_name);
			viewHolder.receive = (TextView) convertView.findViewById(R.id.tv_receive_name);
			viewHolder.student = (TextView) convertView.findViewById(R.id.tv_student_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_message_content_value);
			viewHolder.status = (TextView) convertView.findViewById(R.id.tv_message_status_value);
			viewHolder.date = (TextView) convertView.findViewById(R.id.tv_message_date_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The sender, receiver and student objects are dereferenced directly, so each record must
		// carry all three.
		viewHolder.sender.setText(dataList.get(position).getSender().getName());
		viewHolder.receive.setText(dataList.get(position).getReceiver().getName());
		viewHolder.student.setText(dataList.get(position).getStudent().getName());
		viewHolder.content.setText(dataList.get(position).getContent());
		// Status "1" shows not_reply and "2" shows replyed. Any other value leaves the status text
		// untouched, so a recycled row keeps the text of the row it showed before.
		String status = dataList.get(position).getStatus();
		if ("1".equals(status)) {	//未回复
			viewHolder.status.setText(R.string.not_reply);
		}else if ("2".equals(status)) {	// 已回复
			viewHolder.status.setText(R.string.replyed);
		}
		// The post time is shown exactly as stored, without trimming.
		viewHolder.date.setText(dataList.get(position).getPost_time());

		return convertView;
	}
}
