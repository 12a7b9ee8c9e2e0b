/*
 * Shows the user's messages in a paged pull-to-refresh list, with top-bar buttons to write a new
 * message and to reply to all pending messages at once. Each time the fragment starts it resets to
 * page 1 and reloads, so coming back from the detail, compose or reply screens shows fresh data.
 * Refresh and load-more change pagenumber and call getMessageList, whose handlers use that counter
 * to choose between replacing and appending rows. The fragment itself serves as the click,
 * item-click, refresh and load listener, and the reply-all button works only from rows already
 * loaded.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.wp.lexun.R;
import com.wp.lexun.RefreshListview;
import com.wp.lexun.activity.AddMessageActivity;
import com.wp.lexun.activity.MessageDetailActivity;
import com.wp.lexun.activity.ReplyAllActivity;
import com.wp.lexun.adapter.MessageManageAdapter;
import com.wp.lexun.model.MessageManageModel;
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

public class MessageManageFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        RefreshListview.OnRefreshListener, RefreshListview.OnLoadListener {
    private RefreshListview messageManageListview;
    private MessageManageAdapter manageAdapter;
    /**
     * Shared with the adapter, so it is changed in place and redrawn with notifyDataSetChanged
     * rather than replaced.
     */
    private List<MessageManageModel> messageManageModels = new ArrayList<MessageManageModel>();
    private int pagenumber = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messagemanage, null);
        TextView title = (TextView) view.findViewById(R.id.public_topbar_title);
        title.setText(R.string.message_manage);
        // Right button opens the compose screen; left button is reply-all. Both go through onClick
        // below.
        ImageView rightButton = (ImageView) view
                .findViewById(R.id.public_topbar_right_button);
        rightButton.setVisibility(ImageView.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.selector_btn_add_message);
        ImageView leftButton = (ImageView) view
                .findViewById(R.id.public_topbar_left_button);
        leftButton.setVisibility(ImageView.VISIBLE);
        leftButton.setOnClickListener(this);
        leftButton.setBackgroundResource(R.drawable.selector_btn_reply_all);

        messageManageListview = (RefreshListview) view
                .findViewById(R.id.lv_message_manage);
        messageManageListview.setOnItemClickListener(this);
        messageManageListview.setPageSize(6);
        messageManageListview.setOnRefreshListener(this);
        messageManageListview.setOnLoadListener(this);
        // The adapter is created once per fragment instance and reused if the view is recreated.
        if (manageAdapter == null) {
            manageAdapter = new MessageManageAdapter(
                    getActivity(), messageManageModels);
        }

        messageManageListview.setAdapter(manageAdapter);
        // No request is made here; the first load happens in onStart.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Emptying the rows before the request means stale rows are not shown while page 1 loads
        // after returning to this screen.
        pagenumber = 1;
        messageManageModels.clear();
        manageAdapter.notifyDataSetChanged();
        getMessageList();
    }

    private void getMessageList() {
        TAIConfig taiConfig = TAPreferenceConfig.getPreferenceConfig(getActivity());
        // With no saved token the cookie carries an empty access_token value.
        Header[] headers = new Header[]{new BasicHeader("Cookie", "access_token=" + taiConfig.getString("AccessToken", ""))};

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Path ends with page size 6 (matching setPageSize) and the page number; this request has
        // no search parameter, and its handler neither reads pages_count nor calls setLoadEnable,
        // leaving the end of data to be signalled through setResultSize.
        asyncHttpClient.get(getActivity(), "http://api.school.example:8000/APIS/V1/message/list/paginator/6/"
                        + pagenumber + "/",
                headers, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        JSONObject result = (JSONObject) response.opt("result");
                        // Page 1 stops the refresh header and replaces the rows; later pages stop
                        // the load footer and append.
                        if (pagenumber == 1) {
                            messageManageListview.onRefreshComplete();
                            messageManageModels.clear();
                        } else {
                            messageManageListview.onLoadComplete();
                        }
                        // A null result from the converter is treated as an empty page of 0 rows.
                        List<MessageManageModel> list = JsonUtil.convertJsonToList(result.optString("rows"), MessageManageModel.class);
                        if (list != null) {
                            messageManageModels.addAll(list);
                            messageManageListview.setResultSize(list.size());
                        } else {
                            messageManageListview.setResultSize(0);
                        }
                        manageAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(Throwable error,
                                          JSONObject errorResponse) {
                        super.onFailure(error, errorResponse);

                        // Both failure overloads act the same: toast, report 0 rows, stop the
                        // matching indicator, and on page 1 empty the list.
                        CustomToast.showShortText(getActivity(), R.string.network_error);
                        messageManageListview.setResultSize(0);
                        if (pagenumber == 1) {
                            messageManageListview.onRefreshComplete();
                            messageManageModels.clear();
                        } else {
                            messageManageListview.onLoadComplete();
                        }
                        manageAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        CustomToast.showShortText(getActivity(), R.string.network_error);
                        messageManageListview.setResultSize(0);
                        if (pagenumber == 1) {
                            messageManageListview.onRefreshComplete();
                            messageManageModels.clear();
                        } else {
                            messageManageListview.onLoadComplete();
                        }
                        manageAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (messageManageModels == null || messageManageModels.isEmpty()) {
            return;
        }
        // Rows are read at position - 1, so position 1 maps to the first model and a position
        // equal to the size maps to the last.
        if (position > messageManageModels.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The whole model is passed as a Serializable extra, so the detail screen gets the row's
        // data without another request.
        bundle.putSerializable("message", messageManageModels.get(position - 1));
        startActivity(new Intent(getActivity(), MessageDetailActivity.class)
                .putExtras(bundle));

    }

    @Override
    public void onClick(View v) {
        if (R.id.public_topbar_right_button == v.getId()) {
            startActivity(new Intent(getActivity(),
                    AddMessageActivity.class));

        } else if (R.id.public_topbar_left_button == v.getId()) {
            // Builds two comma-separated lists in step, one entry per loaded row whose status is
            // "1": its id, and the id of the object replyTo returns for the current real name;
            // e.g. matching rows with ids 4 and 9 give "4,9," with a trailing comma.
            StringBuilder messageid = new StringBuilder();
            StringBuilder receiveid = new StringBuilder();
            for (int i = 0; i < messageManageModels.size(); i++) {
                String status = messageManageModels.get(i).getStatus();
                if ("1".equals(status)) {
                    messageid.append(messageManageModels.get(i).getId()).append(",");
                    // RealName is read from preferences for each matching row, defaulting to an
                    // empty string.
                    String realname = TAPreferenceConfig.getPreferenceConfig(getActivity()).getString("RealName", "");
                    receiveid.append(messageManageModels.get(i).replyTo(realname).getId()).append(",");
                }
            }
            // If no loaded row has status "1", a toast is shown and the reply screen is not
            // opened.
            if (TextUtils.isEmpty(messageid)) {
                CustomToast.showShortText(getActivity(), R.string.not_need_reply);
                return;
            }
            startActivity(new Intent(getActivity(),
                    ReplyAllActivity.class)
                    .putExtra("messageid", messageid.toString())
                    .putExtra("receiveid", receiveid.toString()));

        }

    }

    @Override
    public void onLoad() {
        pagenumber++;
        getMessageList();
    }

    @Override
    public void onRefresh() {
        pagenumber = 1;
        getMessageList();
    }
}
