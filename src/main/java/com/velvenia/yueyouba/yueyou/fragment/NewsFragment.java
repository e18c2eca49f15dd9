/*
 * Shows a pull-to-refresh list of YueYouEntity posts from the YUEYOU_LIST endpoint, requested with
 * sortby 1 and the search filters passed as fragment arguments. The activity and WindowManager are
 * captured in onAttach and onCreate, and onCreateView uses them to build the adapter over products
 * and to fetch page 0. Pulling down reloads from page 0 and pulling up requests the next page;
 * both go through initData. The initData callback fills products from the JSON reply, toggles the
 * empty view, stops the refresh and notifies the adapter. A failed request for a page above 0
 * steps page back by one.
 */
package com.velvenia.yueyouba.yueyou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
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

public class NewsFragment extends Fragment {

	/**
	 * Activity from onAttach, used as the Context for the network check, toasts, requests and the
	 * adapter.
	 */
	private Activity mActivity;
	private PullToRefreshListView listView;
	private YueYouListAdapter mYueYouListAdapter;
	/**
	 * List shared with the adapter; initData's callback clears it for page 0 and appends to it for
	 * later pages, then calls notifyDataSetChanged.
	 */
	private List<YueYouEntity> products;

	/**
	 * Overwritten from the arguments in onCreateView, where a missing key yields null, and posted
	 * unchanged with every page request.
	 */
	private String city_from = "";
	private String city_to = "";
	private String depdate_from = "";
	private String depdate_to = "";
	private String sex = "";
	private String age_from = "";
	private String age_to = "";
	private String longitude = "";
	private String latitude = "";

	private ArrayList<String> photos;

	/**
	 * Current page index: reset to 0 by pull-down, raised by pull-up, lowered again when a request
	 * for a page above 0 fails.
	 */
	private int page = 0;

	private WindowManager wm;

	private View view;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		mActivity = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Safe to read mActivity here because onAttach runs first; the WindowManager is handed to
		// the adapter in onCreateView.
		wm = mActivity.getWindowManager();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_new, container, false);

		// getArguments() is used without a null check, so this fragment needs an arguments Bundle
		// when it is created.
		city_from = getArguments().getString("city_from");
		city_to = getArguments().getString("city_to");
		depdate_from = getArguments().getString("depdate_from");
		depdate_to = getArguments().getString("depdate_to");
		sex = getArguments().getString("sex");
		age_from = getArguments().getString("age_from");
		age_to = getArguments().getString("age_to");
		longitude = getArguments().getString("longitude");
		latitude = getArguments().getString("latitude");

		// products must exist before the adapter is built on it and before initData's callback
		// clears it or appends to it.
		products = new ArrayList<YueYouEntity>();

		listView = (PullToRefreshListView) view.findViewById(R.id.listView);

		mYueYouListAdapter = new YueYouListAdapter(mActivity, products, wm, "1");

		listView.setAdapter(mYueYouListAdapter);

		// Fetches page 0 immediately after the list and adapter are wired up.
		initData(page);

		// BOTH lets the list fire both callbacks of the OnRefreshListener2 below.
		listView.setMode(Mode.BOTH);

		listView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				if (NetworkUtil.isNetworkAvailable(mActivity)) {

					page = 0;

					initData(page);

				} else {

					// Offline, no request is sent, so the refresh indicator is closed after 500 ms
					// with a network warning; page is not reset.
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();

							Toast.makeText(mActivity, "请检查网络设置", Toast.LENGTH_SHORT).show();

						}
					}, 500);

				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				if (NetworkUtil.isNetworkAvailable(mActivity)) {

					// Incremented before the request: going from page 0 to page 1 requests page 1,
					// and on failure getErrorData returns page to 0.
					page += 1;

					initData(page);

				} else {

					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();

							Toast.makeText(mActivity, "请检查网络设置", Toast.LENGTH_SHORT).show();

						}
					}, 500);

				}

			}
		});

		return view;
	}

	/**
	 * The final parameter hides the page field, so the callbacks test the page value from the time
	 * of the call, and the error path updates the field as NewsFragment.this.page.
	 */
	private void initData(final int page) {

		Map<String, String> map = new HashMap<String, String>();

		map.put("page", "" + page);
		// Sort value sent for this list; HotsFargment sends 2 and is otherwise identical in its
		// request.
		map.put("sortby", "1");
		map.put("city_from", city_from);
		map.put("city_to", city_to);
		map.put("depdate_from", depdate_from);
		map.put("depdate_to", depdate_to);
		map.put("sex", sex);
		map.put("age_from", age_from);
		map.put("age_to", age_to);
		map.put("longitude", longitude);
		map.put("latitude", latitude);

		VolleyUtils.getInstance().postStringRequest(mActivity, Constants.SERVER_IP + Constants.YUEYOU_LIST, map, new ResultCallBack() {

			@Override
			public void getStringData(String response) {

				// Page 0 starts from an empty list, cleared even if the reply then fails to parse.
				if (page == 0) {

					products.clear();

				}

				try {
					JSONObject jb = new JSONObject(response);
					JSONArray jar = jb.getJSONArray("result");
					// Rows exist, so the empty placeholder is hidden and each result element
					// becomes one entity appended in order.
					if (jar.length() != 0) {

						view.findViewById(R.id.ll_empty).setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						for (int k = 0; k < jar.length(); k++) {
							YueYouEntity entity = new YueYouEntity();
							// getString throws JSONException for any missing key, which stops the
							// loop but keeps the entities already added.
							entity.setBrowsing_amount(jar.getJSONObject(k).getString("browsing_amount"));
							entity.setContent(jar.getJSONObject(k).getString("content"));
							entity.setCreate_time(jar.getJSONObject(k).getString("create_time"));
							entity.setDeparture(jar.getJSONObject(k).getString("departure"));
							entity.setDeparture_date(jar.getJSONObject(k).getString("departure_date"));
							entity.setDestination(jar.getJSONObject(k).getString("destination"));
							entity.setEntry_amount(jar.getJSONObject(k).getString("entry_amount"));
							entity.setDistance(jar.getJSONObject(k).getString("distance"));
							entity.setRendezvous_id(jar.getJSONObject(k).getString("rendezvous_id"));
							entity.setMember_age(jar.getJSONObject(k).getString("member_age"));
							entity.setMember_id(jar.getJSONObject(k).getString("member_id"));
							entity.setMember_level(jar.getJSONObject(k).getString("member_level"));
							entity.setMember_nickname(jar.getJSONObject(k).getString("member_nickname"));
							entity.setMember_pic(jar.getJSONObject(k).getString("member_pic"));
							entity.setMember_property(jar.getJSONObject(k).getString("member_property"));
							entity.setMember_sex(jar.getJSONObject(k).getString("member_sex"));

							List<String> photos_thumbnail = new ArrayList<String>();
							List<String> photos = new ArrayList<String>();

							// Per-entity lists for thumbnail and full photo URLs; an empty array
							// leaves an empty list on the entity.
							JSONArray thumbnailArray = jar.getJSONObject(k).getJSONArray("photos_thumbnail");

							if (thumbnailArray.length() != 0) {

								for (int y = 0; y < thumbnailArray.length(); y++) {

									photos_thumbnail.add(thumbnailArray.getString(y));
								}
							}

							entity.setPhotos_thumbnail(photos_thumbnail);

							JSONArray photoArray = jar.getJSONObject(k).getJSONArray("photos");

							if (photoArray.length() != 0) {

								for (int y = 0; y < photoArray.length(); y++) {

									photos.add(photoArray.getString(y));
								}
							}

							entity.setPhotos(photos);

							products.add(entity);
						}
					} else {

						// On a later page an empty result keeps the current rows and shows a
						// no-more-data toast; on page 0 it shows the empty placeholder instead of
						// the list.
						if (page != 0) {

							ToastUtil.show(mActivity, "没有更多数据");

						} else {

							view.findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
					// Reached only when parsing succeeds; the catch block repeats these two calls
					// so the refresh ends and partial rows appear after a parse error.
					listView.onRefreshComplete();

					mYueYouListAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					listView.onRefreshComplete();
					mYueYouListAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void getErrorData(VolleyError error) {
				listView.onRefreshComplete();
				// This reverts the pull-up increment so that the same page is requested on the
				// next pull-up. A failure on page 0 leaves page unchanged.
				if (page != 0) {
					NewsFragment.this.page--;
				}
				Toast.makeText(mActivity, "请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
