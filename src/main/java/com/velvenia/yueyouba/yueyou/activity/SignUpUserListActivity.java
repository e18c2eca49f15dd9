/*
 * Fetches the members signed up for one rendezvous, whose id comes from the launching Intent, and
 * shows them in a pull-to-refresh list. onCreate reads the id, prepares the title bar and list
 * view, then posts the id as a string request. Only the response callback builds the adapter, so
 * the list has none until the server answers. The back button closes the screen.
 */
package com.velvenia.yueyouba.yueyou.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.adapter.UserListAdapter2;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpUserListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    private WindowManager wm;
    private UserListAdapter2 mUserListAdapter;
    private List<MemberEntity> members;
    /**
     * Overwritten in onCreate by the Intent extra; getStringExtra returns null when the extra is
     * absent, and that null is then put into the request parameters.
     */
    private String rendezvous_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);

        rendezvous_id = getIntent().getStringExtra("rendezvous_id");
        members = new ArrayList<>();
        // Kept only to pass to the adapter once the response arrives.
        wm = this.getWindowManager();
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("已报名");
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("新增");
        tv_right.setTextColor(getResources().getColor(R.color.main_color));

        listView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    /**
     * 获取用户列表
     */
    private void initData(){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("rendezvous_id",rendezvous_id);
        VolleyUtils.getInstance().postStringRequest(this, Constants.SIGNUP_LIST, params, new ResultCallBack() {
            @Override
            public void getStringData(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    JSONArray jsonArray = object.getJSONArray("result");
                    Type type = new TypeToken<List<MemberEntity>>(){}.getType();
                    // Gson maps each array element to a MemberEntity and returns a new list,
                    // replacing the empty list made in onCreate.
                    members = new Gson().fromJson(jsonArray.toString(),type);
                    // A new adapter is created for each response and set on the list instead of
                    // updating an existing one; if result is missing, JSONException is caught and
                    // no adapter is set.
                    mUserListAdapter = new UserListAdapter2(SignUpUserListActivity.this,members,wm);
                    listView.setAdapter(mUserListAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void getErrorData(VolleyError volleyError) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }

    }
}
