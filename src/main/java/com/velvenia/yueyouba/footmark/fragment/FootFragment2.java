/*
 * Shows a pull-to-refresh, paged list of footmark posts and the entry points for publishing new
 * ones. initData(page) POSTs the page number and the stored location through Volley, parses the
 * "result" array into ZujiItemEntity objects and appends them to the list that FootmarkListAdapter
 * draws; the shared index field tracks which page was last requested. Any EventBus Event reloads
 * page 0. The publish button sends users without a login token to LoginActivity, and otherwise
 * opens a menu that leads to text/photo or video publishing. A video returned with result code 300
 * gets a watermarked square cover image saved before FootMarkVPActivity is opened.
 */
package com.velvenia.yueyouba.footmark.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.base.BaseFragment;
import com.velvenia.yueyouba.footmark.FootmarkPublicActivity;
import com.velvenia.yueyouba.footmark.activity.FootMarkVPActivity;
import com.velvenia.yueyouba.footmark.activity.FootVideoPubActivity;
import com.velvenia.yueyouba.footmark.adapter.FootmarkListAdapter;
import com.velvenia.yueyouba.footmark.adapter.ZujiListAdapter;
import com.velvenia.yueyouba.footmark.bean.Event;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.BitmapUtil;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.RetrfitService;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.bean.ZujiEntity;
import com.velvenia.yueyouba.yueyou.bean.ZujiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 足记
 */

public class FootFragment2 extends BaseFragment implements View.OnClickListener, Callback<ZujiEntity> {
	private View view;
	private ImageView iv_fabu;
	private Activity mActivity;
	/**
	 * Holds the rows for both adapters; it is cleared only when a page 0 response arrives, and
	 * later pages are appended to it.
	 */
	private List<ZujiItemEntity> list;
	private PullToRefreshListView listView;
	private ZujiListAdapter adapter;
	private FootmarkListAdapter adapter1;
	/**
	 * Zero-based number of the last page requested: a pull-up increments it before the request,
	 * and a failed request for a page above 0 moves it back.
	 */
	private int index = 0;
	private String state = "0";
	private WindowManager wm;
	private LinearLayout mean_layout;
	/**
	 * The publish menu shown by titleBarRightClick; each menu item dismisses it after starting its
	 * activity.
	 */
	PopupWindow popupWindow;
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		list = new ArrayList<ZujiItemEntity>();
		wm = mActivity.getWindowManager();
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_foot1, container, false);
		// initView must run first, because initData(page) uses listView and adapter1 in its
		// callback.
		initView();
		initData();
		initData(index);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called on the main thread for every posted Event: it resets paging and reloads the first
	 * page, which replaces the list.
	 */
	public void onEventMainThread(Event event) {
		index = 0;
		initData(index);
	}

	private void initView() {
		iv_fabu = (ImageView) view.findViewById(R.id.iv_fabu);
		iv_fabu.setOnClickListener(this);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		adapter = new ZujiListAdapter(mActivity, list, wm);
		adapter1 = new FootmarkListAdapter(mActivity, list, wm,"1");
		listView.setAdapter(adapter1);
		// BOTH turns on a pull-down that reloads page 0 and a pull-up that loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.isNetworkAvailable(mActivity)) {
					index = 0;
					initData(index);
				} else {
					// When offline, the refresh indicator is stopped 500 ms later through the
					// view's message queue, and a toast asks the user to check the network.
					listView.postDelayed(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(mActivity, "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.isNetworkAvailable(mActivity)) {
					index++;
					initData(index);
				} else {
					listView.postDelayed(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(mActivity, "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}
			}
		});

		// Inflated once with no parent and reused as the popup content each time the menu opens;
		// titleBarRightClick sets its item listeners again on each opening.
		mean_layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.switch_mean_item, null);
	}

	/**
	 * Builds a Retrofit client on the server base URL and enqueues getZujiList(1, 20, 0)
	 * asynchronously, with this fragment receiving the result in onResponse or onFailure.
	 */
	private void initData() {
		Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_IP)
				.addConverterFactory(GsonConverterFactory.create()).build();
		RetrfitService service = retrofit.create(RetrfitService.class);
		Call<ZujiEntity> call = service.getZujiList(1, 20, 0);
		call.enqueue(this);
	}

	/**
	 * Sends the page number, the longitude and latitude saved in the "location" preferences (empty
	 * if never stored) and ifChoice "1".
	 */
	private void initData(final int page) {
		Map<String, String> params = new HashMap<>();
		params.put("page", page + "");
		params.put("longitude", mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude", ""));
		params.put("latitude", mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude", ""));
		params.put("token", "");
		params.put("member_id", "");
		params.put("ifChoice", "1");
		VolleyUtils.getInstance().postJson(mActivity, Constants.SERVER_IP + Constants.FOOTMARK_LIST, params, new ResultCallBack() {
			@Override
			public void getStringData(String result) {
				// Clearing inside the callback, not before the request, keeps the old rows on
				// screen until the page 0 data has arrived.
				if (page == 0) {
					list.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					if (jsonArray.length() != 0) {
						listView.setVisibility(View.VISIBLE);
						// Every field is read with getString, which throws if the key is missing.
						// That ends the loop, but the items already added for this page stay in
						// the list.
						for (int i = 0; i < jsonArray.length(); i++) {
							ZujiItemEntity itemEntity = new ZujiItemEntity();
							itemEntity.setBrowsing_amount(jsonArray.getJSONObject(i).getString("browsing_amount"));
							itemEntity.setContent(jsonArray.getJSONObject(i).getString("content"));
							itemEntity.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
							itemEntity.setDistance(jsonArray.getJSONObject(i).getString("distance"));
							itemEntity.setFootmark_id(jsonArray.getJSONObject(i).getString("footmark_id"));
							itemEntity.setMember_age(jsonArray.getJSONObject(i).getString("member_age"));
							itemEntity.setMember_id(jsonArray.getJSONObject(i).getString("member_id"));
							itemEntity.setMember_level(jsonArray.getJSONObject(i).getString("member_level"));
							itemEntity.setMember_nickname(jsonArray.getJSONObject(i).getString("member_nickname"));
							itemEntity.setMember_pic(jsonArray.getJSONObject(i).getString("member_pic"));
							itemEntity.setMember_property(jsonArray.getJSONObject(i).getString("member_property"));
							itemEntity.setMember_sex(jsonArray.getJSONObject(i).getString("member_sex"));
							itemEntity.setLike_amount(jsonArray.getJSONObject(i).getString("like_amount"));
							itemEntity.setComment_amount(jsonArray.getJSONObject(i).getString("comment_amount"));
							itemEntity.setCity(jsonArray.getJSONObject(i).getString("city"));
							itemEntity.setVideo(jsonArray.getJSONObject(i).getString("video"));
							itemEntity.setType(jsonArray.getJSONObject(i).getString("type"));
							//解析缩略图
							List<String> thumbnail_photos = new ArrayList<>();
							List<String> photos = new ArrayList<>();
							// Thumbnails and full-size photos go into separate lists in server
							// order; an empty array simply leaves an empty list.
							JSONArray thumbnail_array = jsonArray.getJSONObject(i).getJSONArray("photos_thumbnail");
							if (thumbnail_array.length() != 0) {
								for (int index = 0; index < thumbnail_array.length(); index++) {
									thumbnail_photos.add(thumbnail_array.getString(index));
								}

							}
							itemEntity.setPhotos_thumbnail(thumbnail_photos);
							//解析原图
							JSONArray photos_array = jsonArray.getJSONObject(i).getJSONArray("photos");
							if (photos_array.length() != 0) {
								for (int index = 0; index < photos_array.length(); index++) {
									photos.add(photos_array.getString(index));
								}
							}
							itemEntity.setPhotos(photos);
							list.add(itemEntity);
						}
					} else {
						// An empty page above 0 only shows a toast; index is not moved back. For
						// example, after pages 0 and 1 have loaded, an empty page 2 leaves index
						// at 2, so the next pull-up asks for page 3.
						if (page != 0) {
							ToastUtil.show(mActivity, "没有更多数据");
						}
					}
					state = "1";
					listView.onRefreshComplete();
					adapter1.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					listView.onRefreshComplete();
					adapter1.notifyDataSetChanged();
				}

			}

			@Override
			public void getErrorData(VolleyError error) {
				// Moves the page counter back so the next pull-up asks for the same page again.
				// For example, a failed request for page 2 sets index to 1. A failed page 0
				// request leaves both index and the list unchanged.
				if (page != 0) {
					index--;
				}
				listView.onRefreshComplete();
				Toast.makeText(mActivity, "请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Retrofit callbacks for the request made by initData(); a failure is only printed.
	 */
	@Override
	public void onFailure(Call<ZujiEntity> call, Throwable t) {
		t.printStackTrace();
	}

	@Override
	public void onResponse(Call<ZujiEntity> call, Response<ZujiEntity> response) {
		ZujiEntity entity = response.body();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.iv_fabu:
				// The token comes from the "Login" preferences. A missing token falls back to ""
				// and opens LoginActivity; otherwise the publish menu is shown.
				String token = mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token", "");
				if ("".equals(token)) {
					startActivity(new Intent(mActivity, LoginActivity.class));
				}else{
					titleBarRightClick();
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 300 is handled, whatever the request code. Data must then carry a
		// "videoUrl" extra holding a path that MediaMetadataRetriever can open.
		if (resultCode == 300) {
			Bundle bundle = data.getExtras();
			String videoUrl = bundle.getString("videoUrl");
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(videoUrl);
			// With no time argument, the retriever picks a representative frame. That frame is
			// then scaled and cropped to a 512-pixel square.
			Bitmap frame = media.getFrameAtTime();
			// 裁剪正方形
			Bitmap bitmap = BitmapUtil.centerSquareScaleBitmap(frame, 512);
			Resources r = this.getResources();  
	        Bitmap markBitmap = BitmapFactory.decodeStream(r.openRawResource(R.drawable.video_icon)); 
	        // 设置水印图片
			bitmap = ImageUtils.createWaterMaskCenter(bitmap, markBitmap);

			// 保存到本地
			String uuid = UUID.randomUUID().toString().replaceAll("-", "");
			String destfile = Environment.getExternalStorageDirectory().getPath()
					+ "/yueyouba/yueyouba/img/" + uuid + ".jpg";
			BitmapUtil.saveBitmap2(bitmap, destfile);
			// The activity receives both the original video path and the path of the saved cover
			// image.
			Intent intent = new Intent();
			intent.setClass(mActivity, FootMarkVPActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			intent.putExtra("picUrl", destfile);
			startActivity(intent);
			
		}
	}
	
	private void titleBarRightClick() {
		// The menu size comes from the screen size: on a 1080×1920 display, the width is 1080/3 =
		// 360 and the height is 1920/5 = 384. The menu is anchored to ll_top through BaseActivity.
		int height = mActivity.getResources().getDisplayMetrics().heightPixels/5;
		View ll_top = mActivity.findViewById(R.id.ll_top);
		int y = ll_top.getBottom();
		int width = mActivity.getResources().getDisplayMetrics().widthPixels/3;
		popupWindow = ((BaseActivity)mActivity).showPopupWindow2(mActivity.findViewById(R.id.ll_top), width, 210, mActivity, 
				mean_layout, height);
		RelativeLayout rl1 = (RelativeLayout)mean_layout.findViewById(R.id.rl_1);
		rl1.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mActivity, FootmarkPublicActivity.class);
						startActivity(intent);
						popupWindow.dismiss();
					}
				}
				);
		RelativeLayout rl2 = (RelativeLayout)mean_layout.findViewById(R.id.rl_2);
		rl2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, FootVideoPubActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The video publisher is started with request code 500, and its result arrives in
				// onActivityResult.
				startActivityForResult(intent, 500);
				popupWindow.dismiss();
			}
		});
	}
}
