/*
 * Shows a teacher's homework list for a chosen course, with pull-to-refresh and load-more paging.
 * onCreateView inflates the layout and reads stored preferences. Each onStart fetches the
 * teacher's courses into the spinner, and picking a course requests that course's homework. The
 * shared pagenumber field decides whether a response replaces the list (page 1) or is appended to
 * it (later pages). Refresh, load-more, spinner selection and the query button all set pagenumber
 * before calling getHomeworkList.
 */
package com.wp.lexun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.RefreshListview;
import com.wp.lexun.activity.AddHomeWorkActivity;
import com.wp.lexun.activity.HomeworkDetailActivity;
import com.wp.lexun.adapter.WorkManageAdapter;
import com.wp.lexun.model.TeacherCourseModel;
import com.wp.lexun.model.WorkManageModel;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.JsonUtil;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class WorkManageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshListview.OnRefreshListener, RefreshListview.OnLoadListener {
	private TextView tvTitle;
	private ImageView rightButton;
	private TextView teacherName;
	private TextView schoolName;
	private Spinner spinnerClassName;
	/**
	 * Name of the course picked in the spinner; it stays null until a selection is made, and the
	 * query button checks it before fetching.
	 */
	private String courseName;
	private TAIConfig taiConfig;
	private String courseId;
	/**
	 * 1-based page index placed in the request URL; page 1 replaces the rows, higher pages append
	 * to them.
	 */
	private int pagenumber = 1;
	private WorkManageAdapter workManageAdapter;
	private RefreshListview workManageListView;
	/**
	 * The adapter holds this same list; responses clear or extend it in place and then notify the
	 * adapter.
	 */
	private List<WorkManageModel> workManageModels = new ArrayList<WorkManageModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setContentView must run first because it loads taiConfig and binds teacherName, both of
		// which initView reads.
		View view = setContentView(inflater);
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the course list and the spinner adapter are rebuilt each time
		// the fragment starts.
		getCourseList();
	}

	private View setContentView(LayoutInflater inflater) {
		// Holds stored values; every request reads its access token from here.
		taiConfig = TAPreferenceConfig.getPreferenceConfig(getActivity());
		View view = inflater.inflate(R.layout.fragment_workmanage, null);
		tvTitle = (TextView) view.findViewById(R.id.public_topbar_title);
		rightButton = (ImageView) view.findViewById(R.id.public_topbar_right_button);
		teacherName = (TextView) view.findViewById(R.id.tv_welcome_name);
		schoolName = (TextView) view.findViewById(R.id.tv_school_name);
		schoolName.setText(getString(R.string.from_schoole, taiConfig.getString("SchoolName", "")));
		spinnerClassName = (Spinner) view.findViewById(R.id.spinner_class_name);
		workManageListView = (RefreshListview) view.findViewById(R.id.lv_work_manage);

		tvTitle.setText(R.string.work_manage);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.selector_btn_add_homework);
		rightButton.setOnClickListener(this);
		// Six matches the page size placed in the homework request URL.
		workManageListView.setPageSize(6);
		workManageListView.setOnItemClickListener(this);
		workManageListView.setOnRefreshListener(this);
		workManageListView.setOnLoadListener(this);
		// On first creation courseName is still null here; getHomeworkList passes the current name
		// through setCourseName after each successful load.
		if (workManageAdapter == null) {
			workManageAdapter = new WorkManageAdapter(getActivity(), workManageModels, courseName);
		}
		workManageListView.setAdapter(workManageAdapter);
		view.findViewById(R.id.btn_query_work).setOnClickListener(this);
		return view;
	}

	private void getCourseList() {
		Header[] headers = new Header[1];
		// The access token is sent as a cookie; an empty value is sent if none is stored.
		headers[0] = new BasicHeader("Cookie", "access_token=" + taiConfig.getString("AccessToken", ""));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getActivity(), "http://school-api.example:8000/APIS/V1/teacher/course/list/", headers, null,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				JSONObject result = (JSONObject) response.opt("result");
				// Kept final so the selection listener can map a spinner position back to its
				// course, since spinner item i is the name of model i.
				final List<TeacherCourseModel> teacherCourseModels = JsonUtil.convertJsonToList(result.optString("rows"), TeacherCourseModel.class);
				List<String> course = new ArrayList<String>();
				for (int i = 0; i < teacherCourseModels.size(); i++) {
					course.add(teacherCourseModels.get(i).getName());
				}
				spinnerClassName.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.test_list_item, course));
				spinnerClassName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Reset before fetching so the response clears the previous course's rows
						// instead of appending to them.
						pagenumber = 1;
						courseName = teacherCourseModels.get(position).getName();
						spinnerClassName.setSelection(position);
						courseId = teacherCourseModels.get(position).getId();
						getHomeworkList(courseId);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}

		});
	}

	private void initView() {
		// Greeting: first character of the real name followed by "teacher"
		String realName = taiConfig.getString("RealName", "");
		teacherName.setText((realName.length() > 0 ? realName.substring(0, 1) : "") + "老师");
	}

	private void getHomeworkList(String courseId) {
		Header[] headers = new Header[1];
		headers[0] = new BasicHeader("Cookie", "access_token=" + taiConfig.getString("AccessToken", ""));
		AsyncHttpClient client = new AsyncHttpClient();

		// The URL carries the course id, the page size of 6 and the current page number.
		client.get(getActivity(),
				"http://school-api.example:8000/APIS/V1/homework/teacher/list/paginator/" + courseId + "/6/" + pagenumber + "/",
				headers, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				JSONObject result = (JSONObject) response.opt("result");

				// Page 1 ends the pull-to-refresh state and clears old rows; any other page ends
				// the load-more state and keeps the rows already shown.
				if (pagenumber == 1) {
					workManageListView.onRefreshComplete();
					workManageModels.clear();
				} else {
					workManageListView.onLoadComplete();
				}
				JSONObject paginator = (JSONObject) response.opt("paginator");
				int pagesCount = paginator.optInt("pages_count");
				// For example, pages_count 3 with pagenumber 3 turns off further loading and shows
				// the all-loaded toast. A missing count reads as 0 and also turns loading off.
				if (pagesCount <= pagenumber) {
					workManageListView.setLoadEnable(false);
					CustomToast.showShortText(getActivity(), R.string.load_full);
				}
				List<WorkManageModel> models = JsonUtil.convertJsonToList(result.optString("rows"), WorkManageModel.class);
				// Rows that fail to convert to a list are treated as an empty page.
				if (models != null) {
					workManageModels.addAll(models);
					workManageListView.setResultSize(models.size());
				} else {
					workManageListView.setResultSize(0);
				}
				workManageAdapter.setCourseName(courseName);
				workManageAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Reports zero results to the list view; a failed first page empties the list,
				// while a failed later page keeps what is shown.
				super.onFailure(e, errorResponse);
				CustomToast.showShortText(getActivity(), R.string.network_error);
				workManageListView.setResultSize(0);
				if (pagenumber == 1) {
					workManageListView.onRefreshComplete();
					workManageModels.clear();
				} else {
					workManageListView.onLoadComplete();
				}
				workManageAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error) {
				// Same handling as above, for failures that carry no JSON body.
				super.onFailure(error);
				CustomToast.showShortText(getActivity(), R.string.network_error);
				workManageListView.setResultSize(0);
				if (pagenumber == 1) {
					workManageListView.onRefreshComplete();
					workManageModels.clear();
				} else {
					workManageListView.onLoadComplete();
				}
				workManageAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (R.id.public_topbar_right_button == v.getId()) {
			startActivity(new Intent(getActivity(), AddHomeWorkActivity.class));
		} else if (R.id.btn_query_work == v.getId()) { // 点击查找
			// A course must have been chosen in the spinner before the list can be queried.
			if (TextUtils.isEmpty(courseName)) {
				CustomToast.showShortText(getActivity(), "请选择课程");
			} else {
				pagenumber = 1;
				getHomeworkList(courseId);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Ignores taps while the list is empty or when the position lies beyond the loaded rows.
		if (workManageModels == null || workManageModels.isEmpty() || position > workManageModels.size() ) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("courseName", courseName);
		// The position is shifted down by one, so tapping position 1 opens the first model.
		bundle.putSerializable("workmanageModel", workManageModels.get(position - 1));
		startActivity(new Intent(getActivity(), HomeworkDetailActivity.class).putExtras(bundle));
	}

	@Override
	public void onLoad() {
		// Advances to the next page; a successful response is appended to the current rows.
		pagenumber += 1;
		getHomeworkList(courseId);
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 for the course chosen most recently.
		this.pagenumber = 1;
		getHomeworkList(courseId);
	}
}
