/*
 * Binds announcements to list rows that show a title and a post date, keeping the inflated row's
 * TextViews in a ViewHolder stored in the view tag so recycled rows skip findViewById.
 */
package com.wp.lexun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.model.AnnouncementModel;

import java.util.List;

public class AnnouncementAdapter extends BaseAdapter {
	private List<AnnouncementModel> dataList;
	private Context context;

	public AnnouncementAdapter(Context context, List<AnnouncementModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	static class ViewHolder {
		TextView announcementTitle;
		TextView announcementTime;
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
					R.layout.adapter_announcement_list, null);
			viewHolder = new ViewHolder();
			viewHolder.announcementTitle = (TextView) convertView
					.findViewById(R.id.tv_announcement_title);
			viewHolder.announcementTime = (TextView) convertView
					.findViewById(R.id.tv_announcement_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.announcementTitle.setText(dataList.get(position).getTitle());
		// Takes the first ten characters of post_time, so a shorter value throws
		// StringIndexOutOfBoundsException.
		String posttime = dataList.get(position).getPost_time()
				.substring(0, 10);
		// The pieces between each '-' become the format arguments of announcement_post_time, in
		// order.
		String[] post_time = posttime.split("-");
		viewHolder.announcementTime.setText(context.getString(
				R.string.announcement_post_time, post_time));

		return convertView;
	}
}
