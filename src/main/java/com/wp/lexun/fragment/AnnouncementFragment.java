/*
 * Shows a paged, searchable list of announcements in a pull-to-refresh list, fetching each page
 * from the server with the saved access token sent as a cookie. The query button, pull-down
 * refresh and scroll-to-bottom load all end in doNoticelistRequest, and differ only in how they
 * set pagenumber and queryTitle first. The response handlers read pagenumber to decide whether the
 * reply replaces the rows (page 1) or is appended to them, so the counter must be set before each
 * request. Tapping a row opens the manage screen for that notice's id.
 */
package com.wp.lexun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.RefreshListview;
import com.wp.lexun.activity.AnnouncementManageActivity;
import com.wp.lexun.adapter.AnnouncementAdapter;
import com.wp.lexun.model.AnnouncementModel;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.JsonUtil;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class AnnouncementFragment extends Fragment implements RefreshListview.OnRefreshListener,
        RefreshListview.OnLoadListener {
    /**
     * Rebuilt on every request, so a token saved after this fragment was created is still picked
     * up.
     */
    private Header[] headers;
    private RefreshListview lvAnnouncement;
    // 当前页码
    private int pagenumber = 1;
    private AnnouncementAdapter announcementAdapter;
    /**
     * The adapter holds this same list instance, so it is only changed in place (clear/addAll) and
     * never reassigned; notifyDataSetChanged then redraws it.
     */
    private List<AnnouncementModel> announcementModels = new ArrayList<AnnouncementModel>();
    private EditText etAnnouncement;
    /**
     * Search text sent as the q parameter, where an empty string means no filter; it is kept while
     * paging, so later pages stay within the same search.
     */
    private String queryTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcement, null);
        ((TextView) view.findViewById(R.id.public_topbar_title))
                .setText(R.string.announcement);
        lvAnnouncement = (RefreshListview) view.findViewById(R.id.lv_announcement);
        etAnnouncement = (EditText) view.findViewById(R.id.et_message_title);
        view.findViewById(R.id.btn_query).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (R.id.btn_query == v.getId()) {
                    // A new search restarts at page 1, so the success handler clears the old
                    // results instead of appending to them.
                    queryTitle = etAnnouncement.getText().toString().trim();
                    pagenumber = 1;
                    doNoticelistRequest();
                }

            }
        });
        // ListView一页显示几条信息
        lvAnnouncement.setPageSize(6);
        lvAnnouncement.setOnRefreshListener(this);
        lvAnnouncement.setOnLoadListener(this);
        // The adapter is created once per fragment instance and reused if the view is recreated,
        // keeping the same backing list.
        if (announcementAdapter == null) {
            announcementAdapter = new AnnouncementAdapter(getActivity(), announcementModels);
        }
        lvAnnouncement.setAdapter(announcementAdapter);
        // Initial load with the current page and query, which are page 1 and an empty query on
        // first creation.
        doNoticelistRequest();
        return view;
    }

    private void doNoticelistRequest() {
        TAIConfig taiConfig = TAPreferenceConfig.getPreferenceConfig(getActivity());
        // With no saved token the cookie is sent as an empty access_token value.
        headers = new Header[]{new BasicHeader("Cookie", "access_token=" + taiConfig.getString("AccessToken", ""))};
        // 查询关键字需要编码后再拼接到 URL 中
        String encodedTitle;
        try {
            // Spaces and non-ASCII text must be encoded to fit in the query string, e.g. "a b"
            // becomes "a+b"; UTF-8 is always supported, so the fallback to raw text is not
            // expected to run.
            encodedTitle = URLEncoder.encode(queryTitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedTitle = queryTitle;
        }
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The 6 in the path is the same page size given to setPageSize, followed by the page
        // number and the encoded query.
        asyncHttpClient.get(getActivity(), "http://api.school.example:8000/APIS/V1/noticelist/paginator//6/"
                        + pagenumber
                        + "?q=" + encodedTitle,
                headers, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        JSONObject result = (JSONObject) response.opt("result");

                        // Page 1 means a refresh or new search: stop the refresh header and drop
                        // the old rows; any later page stops the load footer and keeps the rows so
                        // the new ones are appended.
                        if (pagenumber == 1) {
                            lvAnnouncement.onRefreshComplete();
                            announcementModels.clear();
                        } else {
                            lvAnnouncement.onLoadComplete();
                        }
                        JSONObject paginator = (JSONObject) response.opt("paginator");
                        // optInt yields 0 when pages_count is missing, and any pages_count at or
                        // below the current page turns loading off and shows the "load full"
                        // toast; e.g. pages_count 3 on page 3 disables further loads, and a count
                        // of 0 does so already on page 1.
                        int pageCount = paginator.optInt("pages_count");
                        if (pageCount <= pagenumber) {
                            lvAnnouncement.setLoadEnable(false);
                            CustomToast.showShortText(getActivity(), R.string.load_full);
                        }
                        // rows is read as a JSON string and converted to models; a null result
                        // from the converter is treated as an empty page.
                        List<AnnouncementModel> list = JsonUtil.convertJsonToList(result.optString("rows"), AnnouncementModel.class);
                        if (list != null) {
                            announcementModels.addAll(list);
                            lvAnnouncement.setResultSize(list.size());
                        } else {
                            lvAnnouncement.setResultSize(0);
                        }

                        announcementAdapter.notifyDataSetChanged();
                        // The listener is set again after each successful response and reads the
                        // shared list when clicked, so it always sees the rows loaded so far.
                        lvAnnouncement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView,
                                                    int position, long id) {
                                if (announcementModels == null || announcementModels.isEmpty()) {
                                    return;
                                }
                                // Rows are read at position - 1, so position 1 opens the first
                                // model and a position equal to the list size opens the last one.
                                if (position > announcementModels.size()) {
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("noticeid", announcementModels.get(position - 1).getId());
                                startActivity(new Intent(getActivity(), AnnouncementManageActivity.class).putExtras(bundle));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        CustomToast.showShortText(getActivity(), R.string.network_error);
                        // Failure keeps the same page-1/later split so the refresh header or load
                        // footer stops spinning; on page 1 the rows are also emptied.
                        lvAnnouncement.setResultSize(0);
                        if (pagenumber == 1) {
                            lvAnnouncement.onRefreshComplete();
                            announcementModels.clear();
                        } else {
                            lvAnnouncement.onLoadComplete();
                        }
                        announcementAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable error,
                                          JSONObject errorResponse) {
                        // Same handling as the single-argument failure, for failures that come
                        // with an error body.
                        super.onFailure(error, errorResponse);
                        CustomToast.showShortText(getActivity(), R.string.network_error);
                        lvAnnouncement.setResultSize(0);
                        if (pagenumber == 1) {
                            lvAnnouncement.onRefreshComplete();
                            announcementModels.clear();
                        } else {
                            lvAnnouncement.onLoadComplete();
                        }
                        announcementAdapter.notifyDataSetChanged();

                    }
                });
    }

    @Override
    public void onLoad() {
        // Advance before requesting, so the handler sees a page above 1 and appends.
        pagenumber++;
        doNoticelistRequest();
    }

    @Override
    public void onRefresh() {
        // Reset to page 1 but keep queryTitle, so a pull-down refresh repeats the current search.
        pagenumber = 1;
        doNoticelistRequest();
    }
}
