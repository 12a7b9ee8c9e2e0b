/*
 * Renders a sign-off table for a list of records: a row number, the student name, a signed or
 * unsigned label and the signatory, with alternating row backgrounds. Inflated rows are reused
 * through a ViewHolder kept in the view tag.
 */
package com.wp.lexun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.SignListModel;

import java.util.List;

public class SignDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<SignListModel> dataList;
	public SignDetailAdapter(Context context, List<SignListModel> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.context = context;
	}
	
	static class ViewHolder {
		TextView studentId;
		TextView studentName;
		TextView signState;
		TextView signatory;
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
			convertView = inflater.inflate(R.layout.adapter_sign_list, null);
			viewHolder = new ViewHolder();
			viewHolder.studentId = (TextView) convertView.findViewById(R.id.student_id);
			viewHolder.studentName = (TextView) convertView.findViewById(R.id.student_name);
			viewHolder.signState = (TextView) convertView.findViewById(R.id.sign_state);
			viewHolder.signatory = (TextView) convertView.findViewById(R.id.signatory);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 列表项交替变色
		int[] colors = { Color.WHITE, Color.rgb(234, 234, 234) };
		// One-based numbering, so position 0 shows "1". Appending "" makes a String, so
		// setText(CharSequence) is called rather than the resource-id overload.
		viewHolder.studentId.setText(position + 1 + "");
		viewHolder.studentName.setText(dataList.get(position).getStudent());
		// A null or empty sign_date counts as unsigned and shows red text; any other value counts
		// as signed and shows black text.
		if (TextUtils.isEmpty(dataList.get(position).getSign_date())) {
			viewHolder.signState.setText("未签字");
			viewHolder.signState.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			viewHolder.signState.setText("已签字");
			viewHolder.signState.setTextColor(context.getResources().getColor(R.color.black));
		}
		viewHolder.signatory.setText(dataList.get(position).getSignatory());
		convertView.setBackgroundColor(colors[position % 2]);
		return convertView;
	}


}
