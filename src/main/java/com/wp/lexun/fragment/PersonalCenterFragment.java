/*
 * Shows the personal center menu: change password, check for an app update, help and logout. Views
 * are bound with afinal's ViewInject annotations, and their clicks reach btnClick by name;
 * initInjectedView must run on the inflated view before these fields are used. Update results come
 * back asynchronously through onUpdateReturned, since the fragment registers itself as the
 * listener. Logout posts to the server and, on success, opens the login screen and finishes the
 * host activity.
 */
package com.wp.lexun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.wp.lexun.R;
import com.wp.lexun.activity.ChangePwdActivity;
import com.wp.lexun.activity.LoginActivity;
import com.wp.lexun.util.CustomToast;
import com.wp.lexun.util.config.TAIConfig;
import com.wp.lexun.util.config.TAPreferenceConfig;
import com.wp.lexun.util.http.AsyncHttpClient;
import com.wp.lexun.util.http.JsonHttpResponseHandler;
import com.wp.lexun.util.http.RequestParams;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class PersonalCenterFragment extends Fragment implements
        UmengUpdateListener{

    /**
     * The click attribute names the handler by string, so btnClick must stay public with this
     * exact name and a single View parameter.
     */
    @ViewInject(id = R.id.tv_change_password, click = "btnClick")
    TextView changePwd;
    @ViewInject(id = R.id.tv_update_version, click = "btnClick")
    TextView updateVersion;
    @ViewInject(id = R.id.tv_help, click = "btnClick")
    TextView help;
    @ViewInject(id = R.id.btn_logout, click = "btnClick")
    Button btnLogout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, null);
        // Fills the annotated fields from this view and attaches their click handlers.
        FinalActivity.initInjectedView(this, view);
        return view;
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_password:
                startActivity(new Intent(getActivity(),
                        ChangePwdActivity.class));
                break;

            case R.id.tv_update_version:
                // The status of this check is delivered to onUpdateReturned because the fragment
                // is set as the update listener.
                UmengUpdateAgent.forceUpdate(getActivity());
                UmengUpdateAgent.setUpdateListener(this);
                break;
            case R.id.btn_logout:
                doLogout();
                break;
            default:
                break;
        }

    }

    private void doLogout() {
        TAIConfig taiConfig = TAPreferenceConfig.getPreferenceConfig(getActivity());
        // With no saved token the cookie carries an empty access_token value.
        Header[] headers = new Header[]{new BasicHeader("Cookie", "access_token=" + taiConfig.getString("AccessToken", ""))};
        // No body fields are sent; the session is identified only by the cookie.
        RequestParams params = new RequestParams();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(getActivity(),
                "http://api.school.example:8000/APIS/V1/logout/", headers, params,
                null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // Shows the server's own message text, then moves to the login screen.
                        CustomToast.showShortText(getActivity(), response.optString("message"));
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        // Finishing the host activity takes it off the back stack, so pressing
                        // back on the login screen does not return here.
                        getActivity().finish();

                    }
                });

    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        // Only statuses 1 and 3 show a toast; any other value shows nothing here.
        switch (updateStatus) {
            case 1: // has no update
                CustomToast.showShortText(getActivity(), "暂无更新");
                break;
            case 3: // time out
                CustomToast.showShortText(getActivity(), "请求超时，请检查网络后重试");
                break;
            default:
                break;
        }
    }
}
