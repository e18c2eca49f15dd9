/*
 * Shows the current user's fan list. onCreate inflates the layout, initView sets up the shared
 * title bar, and initData posts page 1 with the stored login token to the FOLLOW_LIST endpoint.
 * The response's "result" array decides whether the empty placeholder or the list is visible, and
 * Gson turns it into MemberEntity objects that back a new UserListAdapter. Only the back button
 * reacts to clicks.
 */
package com.velvenia.yueyouba.mine.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.mine.adapter.UserListAdapter;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView listView;
	private WindowManager wm;
	private UserListAdapter mUserListAdapter;
	/**
	 * Holds the rows given to the adapter; the parsed response replaces it wholesale instead of
	 * filling it in place.
	 */
	private List<MemberEntity> members;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_list);
		members = new ArrayList<MemberEntity>();
		wm = getWindowManager();
		initView();
		// initView must run first so listView is assigned before the network callback touches it.
		initData();
	}
	
	private void initView() {
		/**添加监听事件*/
		findViewById(R.id.rl_back).setOnClickListener(this);
		/**显示返回按钮*/
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		/**设置标题*/
		TextView tv_title = (TextView)findViewById(R.id.title_name);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("粉丝");
		/**隐藏右上角按钮*/
		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.rl_right).setOnClickListener(this);
		TextView tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setText("新增");
		tv_right.setTextColor(getResources().getColor(R.color.main_color));
		listView = (PullToRefreshListView) findViewById(R.id.listView);
	}

	private void initData() {
		SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
		// The token falls back to an empty string when no login has been stored, and that empty
		// value is still sent.
		final String token = preferences.getString("token", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("token", token);
		
		VolleyUtils.getInstance().postJson(this, Constants.FOLLOW_LIST, params, new ResultCallBack() {
			
			@Override
			public void getStringData(String response) {
				
				try {
				
					JSONObject jsonObject = new JSONObject(response);
					JSONArray result = jsonObject.getJSONArray("result");
					// An empty array shows ll_empty and hides the list; any rows do the reverse.
					if ( result.length() != 0 ) {
						findViewById(R.id.ll_empty).setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic List<MemberEntity> type,
					// which erasure would otherwise hide from Gson.
					Type type = new TypeToken<List<MemberEntity>>(){}.getType();
					members = gson.fromJson(result.toString(), type);
					
					mUserListAdapter = new UserListAdapter(FansListActivity.this, members, wm);
					listView.setAdapter(mUserListAdapter);
					
				} catch (JSONException e) {
					// A missing "result" key or malformed JSON ends here, and the views keep their
					// previous state.
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void getErrorData(VolleyError error) {
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}
}
