/*
 * Shows a ranking list of members fetched page by page from Constants.USER_MEMBERCOINLIST, with
 * pull-down to reload and pull-up to append. initData() drives the list: page 0 replaces the rows
 * in members2, which backs RankListAdapter, and later pages are appended to them. The requested
 * page is capped at 5, and pages past 5 are treated as empty whatever the server returns. The
 * title-bar right button is hidden, and tapping a row opens AuthorInfoActivity without waiting for
 * a result. An unfollow confirmation dialog with its own request is also provided.
 */
package com.velvenia.yueyouba.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.home.adapter.RankListAdapter;
import com.velvenia.yueyouba.home.adapter.SelectSexAdapter;
import com.velvenia.yueyouba.home.bean.TypeEntity;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshBase.Mode;
import com.velvenia.yueyouba.refresh.PullToRefreshBase.OnRefreshListener2;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.NetworkUtil;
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

/**
 * 排行榜
 */
public class RankListActivity extends BaseActivity implements OnClickListener{

	private PullToRefreshListView listView;
	private RankListAdapter mRankListAdapter;
	private CustomDialog1 delLoadlingDialog;
	/**
	 * Holds only the page most recently parsed; members2 receives copies of its element
	 * references, so clearing this list does not empty the adapter's rows.
	 */
	private List<MemberEntity> members;
	/**
	 * Backing list of the adapter; it is cleared only when page 0 succeeds.
	 */
	private List<MemberEntity> members2;
	private PopupWindow popupWindow;
	private WindowManager wm;

	private int sex=0;
	/**
	 * Page to request next; pull-down sets it to 0, pull-up increments it, and a failed request
	 * for a later page steps it back.
	 */
	private int index=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findcompany_list);
		members=new ArrayList<MemberEntity>();
		members2=new ArrayList<MemberEntity>();
		initView();
		initData(index);
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title_name=(TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText("排行榜");
		// Hidden, so titleBarRightClick() is not reachable through the title bar in this screen.
		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.rl_right).setOnClickListener(this);

		listView= (PullToRefreshListView) findViewById(R.id.listView);
		//适配器
		mRankListAdapter=new RankListAdapter(this, members2,wm);
		//listview设置数据源
		listView.setAdapter(mRankListAdapter);
		//设置点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Row positions run one ahead of members2 indexes, so position 1 opens
				// members2.get(0).
				intent.putExtra("nickname",members2.get(position-1).getMember_nickname());
				intent.putExtra("member_id",members2.get(position-1).getMember_id());
				intent.setClass(RankListActivity.this, AuthorInfoActivity.class);
				startActivity(intent);

			}
		});
		listView.setMode(Mode.BOTH);//PULL_FROM_START,PULL_FROM_END,BOTH下拉刷新、上拉加载更多、上下拉。
		//监听listview 下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 判断有无网络
				if (NetworkUtil.isNetworkAvailable(RankListActivity.this)) {

					// Reloading from page 0 makes getStringData clear members2 before the new rows
					// are added.
					index = 0;
					initData(index);
				} else {
					// Without a network, nothing is requested and index stays unchanged; the
					// refresh indicator is stopped and a toast shown after 500 ms.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(RankListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT)
									.show();
						}
					}, 500);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 判断有无网络
				if (NetworkUtil.isNetworkAvailable(RankListActivity.this)) {
					index++;

					initData(index);
				} else {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(RankListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT)
									.show();
						}
					}, 500);
				}

			}
		});
	}

	//获取排行榜数据，页码最大为5，之后没有更多数据
	private void initData(final int page) {
		Map<String, String> data = new HashMap<String, String>();
		// Caps the page sent to the server: index 7 still posts "5". Unlike the request sent from
		// the member list screen, no token is included.
		if (page>=5){
			data.put("page", "5");
		}else {
			data.put("page",page+"");
		}
		VolleyUtils.getInstance().postStringRequest(this, Constants.USER_MEMBERCOINLIST,data, new ResultCallBack() {
			
			@Override
			public void getStringData(String str) {
				if(page ==0 ){
					// The first page replaces the list; a parse failure after this point leaves it
					// empty.
					members2.clear();
				}
				members.clear();
				try {
					JSONObject jsonObject=new JSONObject(str);
					// Pages above 5 use an empty array instead of the response. For example, page
					// 6 posts "5", discards the result and then shows the no-more-data toast,
					// while page 5 itself is still parsed and appended.
					JSONArray jsonArray=page>5 ? new JSONArray() : jsonObject.getJSONArray("result");
					 Type listType = new TypeToken<List<MemberEntity>>()
		        	   	      {}.getType();
				    members= new Gson().fromJson(jsonArray.toString(), listType);

					members2.addAll(members);
					mRankListAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					// The empty view is chosen only on page 0; an empty later page keeps the
					// current rows and shows "没有更多数据".
					if(page == 0){
						// 判断返回结果是否为空
						if (jsonArray.length()==0) {
							findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							findViewById(R.id.ll_empty).setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					}else{
						// 上拉加载更多
						if (jsonArray.length()==0) {
							ToastUtil.show(RankListActivity.this, "没有更多数据");
						}
					}
				} catch (JSONException e) {
					// On a parse failure the list is redrawn and the refresh indicator stopped, so
					// the gesture does not stay in its loading state.
					e.printStackTrace();
					mRankListAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			}

			 @Override
			 public void getErrorData(VolleyError result) {
				 listView.onRefreshComplete();
				 Toast.makeText(RankListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
				 // Undoes the pull-up increment so the same page is requested next time; page 0 is
				 // never decremented.
				 if (page != 0) {
					 index--;
				 }
			 }
		});
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_right:
			titleBarRightClick();
			break;
		default:
			break;
		}
	}

	private void titleBarRightClick() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.play_mean_item, null);
		ListView mLvPlayItem = (ListView) contentView.findViewById(R.id.lv_play_item);
		// Bottom edge of the title bar, used as the popup's vertical offset.
		int y = findViewById(R.id.play_top_bar).getBottom();

		// Opens a popup listing three sex options with SelectSexAdapter; choosing one here does
		// not change the request parameters.
		popupWindow = showPopupWindow2(findViewById(R.id.play_top_bar), 258, y, this, contentView,348);
		popupWindow.setFocusable(false);

		List<TypeEntity> mTypeEntity = new ArrayList<TypeEntity>();
		TypeEntity mTypeEntity1 = new TypeEntity();
		mTypeEntity1.setName("全部");
		mTypeEntity1.setId(R.drawable.type11);
		TypeEntity mTypeEntity2 = new TypeEntity();
		mTypeEntity2.setName("  男");
		mTypeEntity2.setId(R.drawable.type12);
		TypeEntity mTypeEntity3 = new TypeEntity();
		mTypeEntity3.setName("  女");
		mTypeEntity3.setId(R.drawable.type13);
		mTypeEntity.add(mTypeEntity1);
		mTypeEntity.add(mTypeEntity2);
		mTypeEntity.add(mTypeEntity3);

		mLvPlayItem.setAdapter(new SelectSexAdapter(this, mTypeEntity, wm));
	}
	//显示取消关注框
	public void dialog(final String member_id) {
		// 删除加载框
		View delDialogView = LayoutInflater.from(this).inflate(R.layout.delete_loading_item, null);
		LinearLayout llConfirm = (LinearLayout) delDialogView.findViewById(R.id.ll_dialog_confirm);
		LinearLayout llCancel = (LinearLayout) delDialogView.findViewById(R.id.ll_dialog_cancel);
		TextView delTextLoading = (TextView) delDialogView.findViewById(R.id.tv_dialog_content);
		delTextLoading.setText("确定要取消关注吗？");
		llConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm sends the unfollow request only while the dialog is showing, and
				// dismisses it first.
				if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
					delLoadlingDialog.dismiss();
					cancelFollow(member_id);
				}
			}
		});
		llCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
					delLoadlingDialog.dismiss();
				}
			}
		});
		
		// Stored in a field so the confirm and cancel handlers can check isShowing() and dismiss
		// it.
		delLoadlingDialog = new CustomDialog1(RankListActivity.this, R.style.customDialog, delDialogView);
		delLoadlingDialog.setCanceledOnTouchOutside(false); // 点击非dialog部分不消失
		delLoadlingDialog.setCancelable(true);
		delLoadlingDialog.show();
	}
	//取消关注
	private void cancelFollow(String member_id) {
		SharedPreferences sp =getSharedPreferences("Login",Context.MODE_PRIVATE);
		String token=sp.getString("token","");
		Map<String, String> map = new HashMap<String, String>();
		map.put("member_id", member_id);
		map.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.CARE_DELETE, map, new ResultCallBack() {
			
			@Override
			public void getStringData(String str) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultstatus = jsonObject.getString("resultstatus");
					// Only status "1" gives feedback, a toast with the server's "reason"; "0" and
					// other statuses leave the list unchanged, and request errors are ignored.
					if (!"0".equals(resultstatus)) {
						if ("1".equals(resultstatus)) {
							ToastUtil.show(RankListActivity.this, jsonObject.getString("reason"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void getErrorData(VolleyError result) {
				
			}
		});
	}
}
