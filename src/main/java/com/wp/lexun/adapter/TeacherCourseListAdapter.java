/*
 * Lists courses with checkboxes and keeps each checkbox's state in its model's selected flag, so
 * the choice survives scrolling and row recycling. getCourseId then reads those flags and joins
 * the ids of the selected courses with commas.
 */
package com.wp.lexun.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.TeacherCourseModel;

import java.util.List;

public class TeacherCourseListAdapter extends BaseAdapter {
	private List<TeacherCourseModel> dataList;
	/**
	 * Rebuilt from scratch on every getCourseId call.
	 */
	private StringBuilder courseId;
	private Context context;

	public TeacherCourseListAdapter(Context context, List<TeacherCourseModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	static class ViewHolder {
		TextView tvCourseName;
		CheckBox cbCourseName;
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.adapter_teacher_course_list, null);
			viewHolder = new ViewHolder();
			viewHolder.cbCourseName = (CheckBox) contentView.findViewById(R.id.cb_course_name);
			viewHolder.tvCourseName = (TextView) contentView.findViewById(R.id.tv_course_name);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		// A new listener is attached before setChecked, so a recycled checkbox never writes into
		// the model of the row it showed earlier. The setChecked call then fires this listener
		// with the model's own value.
		viewHolder.cbCourseName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dataList.get(position).setSelected(isChecked);
				
			}
		});
		viewHolder.cbCourseName.setChecked(dataList.get(position).isSelected());
		viewHolder.tvCourseName.setText(dataList.get(position).getName());
		return contentView;
	}
	
	/**  获取被选中的课程  */
	public String getCourseId() {
		// Example: courses with ids 3 and 7 selected give "3,7,", and the trailing comma is cut to
		// return "3,7". With none selected it returns "".
		courseId = new StringBuilder();
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).isSelected()) {
				courseId.append(dataList.get(i).getId() + ",");
			}
		}
		return TextUtils.isEmpty(courseId) ? courseId.toString() : courseId.substring(0, courseId.lastIndexOf(","));
	}
}
