/*
 * Shows a paged, pull-to-refresh list of footmark posts matching the content string from the
 * launching Intent, which also titles the screen, using the same layout as LinkYueYouActivity.
 * Pull-down resets index to 0 and reloads; pull-up increments it and appends the next page.
 * initData posts page, stored location and content through VolleyUtils.postJson, turns each result
 * entry into a ZujiItemEntity in list, and notifies the FootmarkListAdapter that draws that list.
 * The header's right button opens FootmarkPublicActivity, or LoginActivity when no token is
 * stored.
 */
package com.velvenia.yueyouba.yueyou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.footmark.FootmarkPublicActivity;
import com.velvenia.yueyouba.footmark.adapter.FootmarkListAdapter;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshBase.Mode;
import com.velvenia.yueyouba.refresh.PullToRefreshBase.OnRefreshListener2;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.bean.ZujiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkZujiActivtiy extends BaseActivity implements OnClickListener {

	private PullToRefreshListView listView;

	private FootmarkListAdapter adapter;

	/**
	 * Same instance handed to the adapter; initData mutates it in place and then calls
	 * notifyDataSetChanged, so it must not be reassigned.
	 */
	private List<ZujiItemEntity> list;
	private WindowManager wm;
	/**
	 * Zero-based page last requested; the pull listeners move it and getErrorData steps it back
	 * after a failed later page.
	 */
	private int index = 0;

	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_yue_you);
		content=getIntent().getStringExtra("content");
		list = new ArrayList<ZujiItemEntity>();
		wm = getWindowManager();
		initView();
		// initView runs first because the callbacks in initData use listView and adapter, and
		// initView needs content and wm already set.
		initData(index);
	}

	private void initData(final int page) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("longitude", getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude", ""));
		map.put("latitude", getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude", ""));
		// token and member_id are always sent as empty values here, whatever the stored login
		// holds.
		map.put("token", "");
		map.put("member_id", "");
		map.put("content",content);

		VolleyUtils.getInstance().postJson(this, Constants.SERVER_IP + Constants.FOOTMARK_LIST, map,
				new ResultCallBack() {
					@Override
					public void getStringData(String result) {
						// Old rows are cleared only when a page-0 response arrives, so they stay
						// on screen while a reload is in flight.
						if (page == 0) {
							list.clear();
						}
						try {
							JSONObject obj = new JSONObject(result);
							JSONArray objArray = obj.getJSONArray("result");
							if (objArray.length() != 0) {
								// The list is set visible whenever a non-empty page arrives;
								// nothing in this class hides it again.
								listView.setVisibility(View.VISIBLE);
								for (int i = 0; i < objArray.length(); i++) {
									ZujiItemEntity entity = new ZujiItemEntity();
									entity.setBrowsing_amount(objArray.getJSONObject(i).getString("browsing_amount"));
									entity.setContent(objArray.getJSONObject(i).getString("content"));
									entity.setCreate_time(objArray.getJSONObject(i).getString("create_time"));
									entity.setDistance(objArray.getJSONObject(i).getString("distance"));
									entity.setFootmark_id(objArray.getJSONObject(i).getString("footmark_id"));
									entity.setMember_age(objArray.getJSONObject(i).getString("member_age"));
									entity.setMember_id(objArray.getJSONObject(i).getString("member_id"));
									entity.setMember_level(objArray.getJSONObject(i).getString("member_level"));
									entity.setMember_nickname(objArray.getJSONObject(i).getString("member_nickname"));
									entity.setMember_pic(objArray.getJSONObject(i).getString("member_pic"));
									entity.setMember_property(objArray.getJSONObject(i).getString("member_property"));
									entity.setMember_sex(objArray.getJSONObject(i).getString("member_sex"));
									entity.setLike_amount(objArray.getJSONObject(i).getString("like_amount"));
									entity.setComment_amount(objArray.getJSONObject(i).getString("comment_amount"));
									entity.setCity(objArray.getJSONObject(i).getString("city"));

									List<String> photos_thumbnail = new ArrayList<String>();
									List<String> photos = new ArrayList<String>();

									// A missing photos_thumbnail or photos key throws
									// JSONException, stopping the loop with the entries parsed so
									// far kept in list.
									JSONArray thumbnailArray = objArray.getJSONObject(i).getJSONArray("photos_thumbnail");
									if (thumbnailArray.length() != 0) {
										for (int j = 0; j < thumbnailArray.length(); j++) {
											photos_thumbnail.add(thumbnailArray.getString(j));
										}

									}
									entity.setPhotos_thumbnail(photos_thumbnail);

									JSONArray photoArray = objArray.getJSONObject(i).getJSONArray("photos");
									if (photoArray.length() != 0) {
										for (int j = 0; j < photoArray.length(); j++) {
											photos.add(photoArray.getString(j));
										}

									}
									entity.setPhotos(photos);
									list.add(entity);
								}
							} else {
								if (page != 0) {
										ToastUtil.show(LinkZujiActivtiy.this, "没有更多数据");
								}
							}
							listView.onRefreshComplete();
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// Even on a parse failure the refresh is completed and the adapter
							// notified, so any rows added before the error are shown.
							e.printStackTrace();
							listView.onRefreshComplete();
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void getErrorData(VolleyError volleyError) {
						listView.onRefreshComplete();
						// Undoes the pull-up increment so the failed page is requested again:
						// index 4 becomes 5, the request fails, index returns to 4 and the next
						// pull-up asks for 5 again.
						if (page != 0) {
							index--;
						}
						Toast.makeText(LinkZujiActivtiy.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
					}

				});
	}

	private void initView() {
		// 头部
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title= (TextView) findViewById(R.id.title_name);
		title.setVisibility(View.VISIBLE);
		title.setText(content);
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tv_right)).setText("发话题");
		findViewById(R.id.rl_right).setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new FootmarkListAdapter(this, list, wm,"1");
		listView.setAdapter(adapter);

		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (NetworkUtil.isNetworkAvailable(LinkZujiActivtiy.this)) {
					index = 0;
					initData(index);
				} else {
					// Without a network no request is made, so the refresh is ended here after 500
					// ms to release the pull indicator.
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(LinkZujiActivtiy.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				if (NetworkUtil.isNetworkAvailable(LinkZujiActivtiy.this)) {
					// Incremented before the request so the callback's page value matches the page
					// that was sent.
					++index;
					initData(index);
				} else {
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(LinkZujiActivtiy.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);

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
			Intent intent = new Intent();
			SharedPreferences preferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
			// A missing token reads as the empty default and sends the user to login rather than
			// to the publish screen.
			if ("".equals(preferences.getString("token",""))) {
				startActivity(new Intent(LinkZujiActivtiy.this, LoginActivity.class));
			} else {
				intent.setClass(LinkZujiActivtiy.this, FootmarkPublicActivity.class);
				intent.putExtra("content",content);
				// Unlike LinkYueYouActivity, the publish screen is started without waiting for a
				// result, and content is passed along as its extra.
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}	
	
	
}
