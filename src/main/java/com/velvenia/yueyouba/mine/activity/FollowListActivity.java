/*
 * Shows the logged-in user's follow list and lets a long press unfollow a member. onCreate sets up
 * the title bar and list view, then initData posts page "1" with the stored token to the
 * follow-list endpoint. On success it rebuilds the adapter from the "result" array and switches
 * between the list and the empty view. Confirming the unfollow dialog calls cancelFollow, which
 * posts the member id and reruns initData when the server answers status "0". The members field is
 * shared between the response parser and the long-press handler.
 */
package com.velvenia.yueyouba.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.CustomDialog1;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshListView listView;
	private WindowManager wm;
	private UserListAdapter mUserListAdapter;
	/**
	 * Replaced by a new list on each successful load; the long-press listener reads whichever list
	 * is current at click time.
	 */
	private List<MemberEntity> members;
	/**
	 * Holds the most recently shown confirm dialog; both dialog buttons dismiss through this
	 * field.
	 */
	private CustomDialog1 delLoadlingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_list);
		// Starts empty so the members.clear() in the first response does not run on null.
		members = new ArrayList<MemberEntity>();
		wm = getWindowManager();
		initView();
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
		tv_title.setText("关注");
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
		// The token defaults to "" when none is stored and is sent as-is.
		final String token = preferences.getString("token", "");
		Map<String, String> params = new HashMap<String, String>();
		// Only the first page is requested; nothing here asks for later pages.
		params.put("page", "1");
		params.put("token", token);
		
		VolleyUtils.getInstance().postJson(this, Constants.CARE_LIST, params, new ResultCallBack() {
			
			@Override
			public void getStringData(String response) {
				members.clear();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray result = jsonObject.getJSONArray("result");
				
					// A non-empty result shows the list and hides ll_empty; an empty one does the
					// reverse.
					if ( result.length() != 0 ) {
						findViewById(R.id.ll_empty).setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					Gson gson = new Gson();
					Type type = new TypeToken<List<MemberEntity>>(){}.getType();
					// Gson maps each array element to a MemberEntity and this assigns a new list,
					// so the clear() above only emptied the previous one.
					members = gson.fromJson(result.toString(), type);
					
					// A fresh adapter is built for every response rather than updating the
					// existing one.
					mUserListAdapter = new UserListAdapter(FollowListActivity.this, members, wm);
					listView.setAdapter(mUserListAdapter);
					listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View itemView, int position, long id) {
							// The clicked position is reduced by one before indexing members, so
							// position 1 maps to members.get(0). Returning false leaves the long
							// click unconsumed.
							dialog(members.get(position - 1).getMember_id());
							return false;
						}
					});
				} catch (JSONException e) {
					// A malformed response is only logged; the view is not switched to the empty
					// state.
					e.printStackTrace();
				}
				
			}
			
			// Network errors are ignored and the screen keeps what it last showed.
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
	
	/**
	 * Builds and shows a confirm dialog bound to one member id, which the confirm handler
	 * captures.
	 */
	public void dialog(final String member_id) {
        View view = LayoutInflater.from(FollowListActivity.this).inflate(R.layout.delete_loading_item, null);
        LinearLayout ll_confirm = (LinearLayout) view.findViewById(R.id.ll_dialog_confirm);
        LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_dialog_cancel);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        tv_content.setText("确定要取消关注吗？");
        
   		ll_confirm.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				
   				// The unfollow request is sent only while this dialog is still showing, after
   				// dismissing it.
   				if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
   					delLoadlingDialog.dismiss();
   					cancelFollow(member_id);
   				}
   				
   			}
   		});
        
        ll_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
					 delLoadlingDialog.dismiss();
				 }
			}
		});
		
		// Assigned after the listeners are attached, which still works because they read the field
		// at click time.
		delLoadlingDialog = new CustomDialog1(FollowListActivity.this, R.style.customDialog, view);
		delLoadlingDialog.setCanceledOnTouchOutside(false);
		// The back key closes the dialog, but touches outside it do not.
		delLoadlingDialog.setCancelable(true);
		delLoadlingDialog.show();
    }
	
	private void cancelFollow(String member_id) {
		
		SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
		String token = sp.getString("token", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", member_id);
		params.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.CARE_DELETE, params, new ResultCallBack() {
			
			@Override
			public void getStringData(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Status "0" reloads the list, "1" shows the server's reason, and any other
					// status does nothing.
					if ("0".equals(jsonObject.getString("resultstatus"))){
						initData();
					}else if("1".equals(jsonObject.getString("resultstatus"))){
						ToastUtil.show(FollowListActivity.this, jsonObject.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void getErrorData(VolleyError error) {
				
			}
		});
	}
}
