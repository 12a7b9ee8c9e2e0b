/*
 * Lets a teacher send a private message to a parent about a student. Courses load into a spinner,
 * and choosing one stores courseId and loads that course's students into the list adapter. The
 * handler, which is passed to that adapter, receives a list of ParentModel in msg.obj, fills the
 * parent spinner and tracks the chosen parentId. Submit then posts the content with that parent id
 * and the adapter's student id, using the stored access token as a cookie.
 */
package com.wp.lexun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.adapter.AddMsgStudentAdapter;
import com.wp.lexun.model.ParentModel;
import com.wp.lexun.model.StudentModel;
import com.wp.lexun.model.TeacherCourseModel;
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

/**
 * 添加私信
 *
 */
public class AddMessageActivity extends FinalActivity{
	@ViewInject(id = R.id.public_topbar_title)
	TextView topbarTitle;
	/**
	 * click names the method afinal wires to this view, so btnClick must stay public, keep this
	 * name and take a View.
	 */
	@ViewInject(id = R.id.public_topbar_left_button, click = "btnClick")
	ImageView btnBack;
	@ViewInject(id = R.id.et_message_content)
	EditText etMessageContent;
	@ViewInject(id = R.id.lv_student)
	ListView lvStudent;
	@ViewInject(id = R.id.btn_submit, click = "btnClick")
	Button btnSubmit;
	@ViewInject(id = R.id.spinner_class_name)
	Spinner spinnerClassName;
	@ViewInject(id = R.id.parent_name)
	Spinner spinnerParentName;
	
	private TAIConfig taiConfig;
	/**
	 * Shared with the adapter. getCourseStudent clears and refills this same list rather than
	 * replacing it, so the adapter keeps seeing the current students.
	 */
	private List<StudentModel> studentList = new ArrayList<StudentModel>();
	private AddMsgStudentAdapter adapter;
	private String courseId;//课程id;
	private String courseName;
	
	/**
	 * Set only when a parent is picked in the spinner. It stays 0 until then and is sent as
	 * receiver_id.
	 */
	private int parentId;//家长id;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to the parent list. Names are added in the same order, so a spinner
			// position indexes parentList directly.
			final List<ParentModel> parentList = (List<ParentModel>) msg.obj;
			List<String> parentName = new ArrayList<String>();
			for (int i = 0; i < parentList.size(); i++) {
				parentName.add(parentList.get(i).getReal_name());
				
			}
			spinnerParentName.setAdapter(new ArrayAdapter<String>(AddMessageActivity.this, android.R.layout.test_list_item,parentName));
			spinnerParentName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the spinner position back to the parent's id for sendMessage.
					parentId = parentList.get(position).getId();
					spinnerParentName.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			
		});
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_message);
		// getCourseList runs before taiConfig is assigned, so it reads the preference config
		// itself. getCourseStudent and sendMessage run later, from callbacks and clicks, and use
		// taiConfig.
		getCourseList();
		taiConfig = TAPreferenceConfig.getPreferenceConfig(this);
		initview();
	}
	private void getCourseList() {
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token="
						+ TAPreferenceConfig.getPreferenceConfig(this).getString(
								"AccessToken", "")) };
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this,
				"http://school-api.example:8000/APIS/V1/teacher/course/list/", headers,
				null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						JSONObject result = (JSONObject) response
								.opt("result");
						final List<TeacherCourseModel> teacherCourseModels = JsonUtil
								.convertJsonToList(
										result.optString("rows"),
										TeacherCourseModel.class);
						List<String> course = new ArrayList<String>();
						for (int i = 0; i < teacherCourseModels.size(); i++) {
							course.add(teacherCourseModels.get(i).getName());
						}
						spinnerClassName.setAdapter(new ArrayAdapter<String>(AddMessageActivity.this,android.R.layout.test_list_item, course));
						// Selecting a course records its name and id and reloads its students.
						// Positions line up with teacherCourseModels because names were added in
						// the same order.
						spinnerClassName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										courseName = teacherCourseModels.get(position).getName();
										spinnerClassName.setSelection(position);
										courseId = teacherCourseModels.get(position).getId();
										getCourseStudent();
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								
							});

					}

				});
		
	}
	
	private void initview() {
	btnBack.setVisibility(View.VISIBLE);
	topbarTitle.setText(R.string.add_message);
	adapter = new AddMsgStudentAdapter(this, studentList,handler);
	lvStudent.setAdapter(adapter);

	}

	public void btnClick(View v) {
		if (R.id.public_topbar_left_button == v.getId()) {
			finish();
		} else if (R.id.btn_submit == v.getId()) {
			sendMessage();
		}
	}

	private void getCourseStudent() {
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token="
						+ taiConfig.getString("AccessToken", "")) };
		AsyncHttpClient client = new AsyncHttpClient();
		// courseId, set by the course spinner just before this call, is spliced into the paginator
		// path.
		client.get(this, "http://school-api.example:8000/APIS/V1/course/student/list/paginator/"
				+ courseId+"/100/1/", headers,
				null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						JSONObject result = (JSONObject) response
								.opt("result");
						List<StudentModel> studentModels = JsonUtil
								.convertJsonToList(
										result.optString("rows"),
										StudentModel.class);
						studentList.clear();
						studentList.addAll(studentModels);
						// Tells the adapter its shared list changed so the student rows redraw.
						adapter.notifyDataSetChanged();
					}

				});
	}
	private void sendMessage(){
		RequestParams params = new RequestParams();
		params.put("content", etMessageContent.getText().toString().trim());
		// parentId and the adapter's student id go as strings and are not checked here; with no
		// parent picked, receiver_id is 0.
		params.put("receiver_id", parentId+"");
		params.put("student_id",adapter.getStudentId()+"");
		Header[] headers = new Header[] { new BasicHeader("Cookie",
				"access_token="
						+ taiConfig.getString("AccessToken", "")) };
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, "http://school-api.example:8000/APIS/V1/message/send/", headers,
				params, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						CustomToast.showShortText(AddMessageActivity.this,
								response.optString("message"));
						finish();
					}

				});
		}
}
