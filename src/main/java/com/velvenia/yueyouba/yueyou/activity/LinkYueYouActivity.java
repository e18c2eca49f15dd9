/*
 * Shows a paged, pull-to-refresh list of posts matching the content string from the launching
 * Intent, which also titles the screen. onCreate reads that extra, builds the views and requests
 * page 0. Pull-down resets index to 0 and reloads; pull-up increments it and appends the next
 * page. initData posts the page, stored location and content, parses each result entry into a
 * YueYouEntity in products, and notifies the adapter that draws that list. The header's right
 * button opens the publish screen, or the login screen when no token is stored.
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
import com.velvenia.yueyouba.yueyou.adapter.YueYouListAdapter;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 约游
 */

public class LinkYueYouActivity extends BaseActivity implements OnClickListener {

	private PullToRefreshListView listView;
	private YueYouListAdapter mYueYouListAdapter;
	/**
	 * Same list instance the adapter was built with; initData clears and appends to it in place
	 * before notifying the adapter, so it must not be replaced by a new list.
	 */
	private List<YueYouEntity> products;
	/**
	 * Zero-based page last requested, shared by both refresh listeners and the error callback,
	 * which steps it back after a failed later page.
	 */
	private int index = 0;
	/**
	 * Text from the Intent extra "content"; used as the title, as a request parameter and passed
	 * on to the publish screen.
	 */
	private String content;
	private WindowManager wm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_yue_you);
		products = new ArrayList<YueYouEntity>();
		content = getIntent().getStringExtra("content");
		wm = getWindowManager();
		// initView must run before initData because the response callbacks use listView and
		// mYueYouListAdapter, and initView itself needs content and wm set above.
		initView();
		initData(index);
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title= (TextView) findViewById(R.id.title_name);
		title.setVisibility(View.VISIBLE);
		title.setText(content);
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tv_right)).setText("发话题");
		findViewById(R.id.rl_right).setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		mYueYouListAdapter = new YueYouListAdapter(this, products,wm,"1");
		listView.setAdapter(mYueYouListAdapter);

		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (NetworkUtil.isNetworkAvailable(LinkYueYouActivity.this)) {
					index = 0;
					initData(index);
				} else {
					// No request is sent without a network, so the refresh is ended here after 500
					// ms; otherwise the pull indicator would stay active.
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(LinkYueYouActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				if (NetworkUtil.isNetworkAvailable(LinkYueYouActivity.this)) {

					// Incremented before the request; on failure getErrorData decrements it, so
					// index 2 becomes 3, the request fails, it returns to 2, and the next pull-up
					// asks for page 3 again.
					++index;
					initData(index);

				} else {
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(LinkYueYouActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);

				}
			}

		});
	}

	private void initData(final int page) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		// The filter fields are always sent empty; only page, the stored location and content
		// change between requests.
		map.put("sortby","");
		map.put("city_from", "");
		map.put("city_to","");
		map.put("depdate_from", "");
		map.put("depdate_to","");
		map.put("sex","");
		map.put("age_from","");
		map.put("age_to","");		
		// Coordinates come from the "location" preferences and fall back to an empty string when
		// nothing was stored there.
		map.put("longitude", getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude", ""));
		map.put("latitude", getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude", ""));
		map.put("content",content);
		VolleyUtils.getInstance().postStringRequest(this, Constants.SERVER_IP + Constants.YUEYOU_LIST, map,
				new ResultCallBack() {

					@Override
					public void getStringData(String result) {
						// Clearing waits for the page-0 response, so old rows stay visible during
						// a reload; later pages append.
						if (page == 0) {
							products.clear();
						}

						try {
							JSONObject obj = new JSONObject(result);
							JSONArray objArray = obj.getJSONArray("result");
							// An empty array on a later page triggers the no-more-data toast; on
							// page 0 the list just stays empty.
							if (objArray.length() != 0) {
								for (int i = 0; i < objArray.length(); i++) {
									YueYouEntity product = new YueYouEntity();
									product.setBrowsing_amount(objArray.getJSONObject(i).getString("browsing_amount"));
									product.setContent(objArray.getJSONObject(i).getString("content"));
									product.setCreate_time(objArray.getJSONObject(i).getString("create_time"));
									product.setDeparture(objArray.getJSONObject(i).getString("departure"));
									product.setDeparture_date(objArray.getJSONObject(i).getString("departure_date"));
									product.setDestination(objArray.getJSONObject(i).getString("destination"));
									product.setEntry_amount(objArray.getJSONObject(i).getString("entry_amount"));
									product.setDistance(objArray.getJSONObject(i).getString("distance"));
									product.setRendezvous_id(objArray.getJSONObject(i).getString("rendezvous_id"));
									product.setMember_age(objArray.getJSONObject(i).getString("member_age"));
									product.setMember_id(objArray.getJSONObject(i).getString("member_id"));
									product.setMember_level(objArray.getJSONObject(i).getString("member_level"));
									product.setMember_nickname(objArray.getJSONObject(i).getString("member_nickname"));
									product.setMember_pic(objArray.getJSONObject(i).getString("member_pic"));
									product.setMember_property(objArray.getJSONObject(i).getString("member_property"));
									product.setMember_sex(objArray.getJSONObject(i).getString("member_sex"));

									List<String> photos_thumbnail = new ArrayList<String>();
									List<String> photos = new ArrayList<String>();
									// Each entry needs both photos_thumbnail and photos arrays; a
									// missing key throws JSONException, ending the loop with
									// earlier entries already added.
									JSONArray thumbnailArray = objArray.getJSONObject(i).getJSONArray("photos_thumbnail");
									if (thumbnailArray.length() != 0) {
										for (int j = 0; j < thumbnailArray.length(); j++) {
											photos_thumbnail.add(thumbnailArray.getString(j));
										}

									}
									product.setPhotos_thumbnail(photos_thumbnail);
									JSONArray photoArray = objArray.getJSONObject(i).getJSONArray("photos");
									if (photoArray.length() != 0) {
										for (int j = 0; j < photoArray.length(); j++) {
											photos.add(photoArray.getString(j));
										}

									}
									product.setPhotos(photos);
									products.add(product);
								}
							} else {
								if (page != 0) {
									ToastUtil.show(LinkYueYouActivity.this, "没有更多数据");
								}
							}
							listView.onRefreshComplete();
							mYueYouListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							// Rows parsed before the exception stay in products, and the refresh
							// is still completed so the indicator does not hang.
							listView.onRefreshComplete();
							mYueYouListAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void getErrorData(VolleyError volleyError) {
						listView.onRefreshComplete();
						// Only later pages roll index back; a failed page-0 reload leaves index at
						// 0 and keeps the current rows.
						if (page != 0) {
							index--;
						}
						Toast.makeText(LinkYueYouActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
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
            // An absent token reads as the empty default and sends the user to login instead of
            // publishing.
            if ("".equals(preferences.getString("token",""))) {
                intent.setClass(LinkYueYouActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(LinkYueYouActivity.this, YueYouPublicActivity.class);
                intent.putExtra("content", content);
                // Started with request code 2, carrying content to the publish screen.
                startActivityForResult(intent, 2);
            }
            break;
		default:
			break;
		}
	}
}
