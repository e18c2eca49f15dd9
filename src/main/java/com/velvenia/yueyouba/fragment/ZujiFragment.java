/*
 * Shows a pull-to-refresh list of footmark posts, loaded page by page from the server, and offers
 * a publish menu to logged-in users. initData(page) posts the page number, the stored coordinates
 * and an empty token and member id. It then parses the JSON "result" array into ZujiItemEntity
 * objects in the shared list and tells adapter1 to redraw. Page 0 replaces the list and later
 * pages append; index tracks the last page asked for and is stepped back when a later page fails.
 * Any Event on the EventBus reloads page 0, and a video returned from the publish menu becomes a
 * watermarked cover image before FootMarkVPActivity opens.
 */
package com.velvenia.yueyouba.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * 足迹
 */
public class ZujiFragment extends BaseFragment implements View.OnClickListener,Callback<ZujiEntity> {
    private Activity mActivity;
    private WindowManager wm;
    private View view;

    private PullToRefreshListView listView;
    private ZujiListAdapter adapter;
    private FootmarkListAdapter adapter1;
    /**
     * Passed to the adapters built in initView; initData fills it and then calls
     * notifyDataSetChanged on adapter1 so the rows reach the screen.
     */
    private List<ZujiItemEntity> list;
    private LinearLayout mean_layout;
    private ImageView iv_fabu;

    PopupWindow popupWindow;
    /**
     * Zero-based number of the last page requested; pull-down resets it to 0 and pull-up
     * increments it before loading.
     */
    private int index = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The list is created here, before onCreateView builds the adapters that are given it.
        list = new ArrayList<ZujiItemEntity>();
        wm = mActivity.getWindowManager();
        // Registration here pairs with the unregister in onDestroy, so events reach
        // onEventMainThread for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_zuji, container, false);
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
     * Holds "0" until the first page parses successfully; while it is "0", each request shows the
     * host activity's loading indicator, and later requests load without it.
     */
    private String state = "0";

    /**
     * EventBus实现
     *
     * @param event
     */
    public void onEventMainThread(Event event) {
        // Any Event, whatever its content, restarts paging from page 0 and replaces the list.
        index = 0;
        initData(index);
    }

    private void initView() {
        iv_fabu = (ImageView) view.findViewById(R.id.iv_fabu);
        iv_fabu.setOnClickListener(this);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        adapter = new ZujiListAdapter(mActivity, list, wm);
        adapter1 = new FootmarkListAdapter(mActivity,list,wm,"1");
        listView.setAdapter(adapter1);
        // BOTH enables pull-down for refresh and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(mActivity)) {
                    index = 0;
                    initData(index);
                } else {
                    // When offline, the refresh spinner is closed after a 500 ms delay, a toast
                    // asks the user to check network settings, and index is left unchanged.
                    listView.postDelayed(new Runnable() {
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
                    // index is advanced before the request; getErrorData steps it back if the
                    // request fails.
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
        // The publish menu layout is inflated once and reused by every titleBarRightClick call.
        mean_layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.switch_mean_item, null);

    }

    private void initData(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_IP)
                .addConverterFactory(GsonConverterFactory.create()).build();
        RetrfitService api = retrofit.create(RetrfitService.class);
        Call<ZujiEntity> call = api.getZujiList(1, 20, 0);
        call.enqueue(this);
    }

    /**
     * page is final so the callbacks can read it; each response is handled for the page it was
     * requested for, not for whatever index holds by then.
     */
    private void initData(final int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        // Coordinates come from the "location" preferences and are sent as "" when none are
        // stored.
        params.put("longitude", mActivity.getSharedPreferences("location",Context.MODE_PRIVATE).getString("longitude",""));
        params.put("latitude", mActivity.getSharedPreferences("location",Context.MODE_PRIVATE).getString("latitude",""));
        params.put("token", "");
        params.put("member_id","");
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        if("0".equals(state)){
            ((BaseActivity) mActivity).showComLoading();
        }
        VolleyUtils.getInstance().postJson(mActivity, Constants.SERVER_IP + Constants.FOOTMARK_LIST, params, new ResultCallBack() {
            public void getStringData(String result) {
                // The list is cleared only when the response arrives, so the old rows stay on
                // screen while a refresh is in flight.
                if (page == 0) {
                    list.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // An empty page leaves the list as it is, and for page 0 it was already
                    // cleared above, so the list ends up empty. For later pages, a "没有更多数据" toast
                    // shows instead.
                    if (jsonArray.length() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ZujiItemEntity entity = new ZujiItemEntity();
                            // getString throws JSONException for a missing key, so one item that
                            // lacks any of these fields stops the parsing of the rest of the page;
                            // items already added stay in the list.
                            entity.setBrowsing_amount(jsonArray.getJSONObject(i).getString("browsing_amount"));
                            entity.setContent(jsonArray.getJSONObject(i).getString("content"));
                            entity.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
                            entity.setDistance(jsonArray.getJSONObject(i).getString("distance"));
                            entity.setFootmark_id(jsonArray.getJSONObject(i).getString("footmark_id"));
                            entity.setMember_age(jsonArray.getJSONObject(i).getString("member_age"));
                            entity.setMember_id(jsonArray.getJSONObject(i).getString("member_id"));
                            entity.setMember_level(jsonArray.getJSONObject(i).getString("member_level"));
                            entity.setMember_nickname(jsonArray.getJSONObject(i).getString("member_nickname"));
                            entity.setMember_pic(jsonArray.getJSONObject(i).getString("member_pic"));
                            entity.setMember_property(jsonArray.getJSONObject(i).getString("member_property"));
                            entity.setMember_sex(jsonArray.getJSONObject(i).getString("member_sex"));
                            entity.setLike_amount(jsonArray.getJSONObject(i).getString("like_amount"));
                            entity.setComment_amount(jsonArray.getJSONObject(i).getString("comment_amount"));
                            entity.setCity(jsonArray.getJSONObject(i).getString("city"));
                            entity.setVideo(jsonArray.getJSONObject(i).getString("video"));
                            entity.setType(jsonArray.getJSONObject(i).getString("type"));
                            List<String> thumbnails = new ArrayList<String>();
                            List<String> photos = new ArrayList<String>();
                            // Both arrays are required keys on each item; their strings are copied
                            // in order, and an empty array gives an empty list.
                            JSONArray thumbnailArray = jsonArray.getJSONObject(i).getJSONArray("photos_thumbnail");
                            if (thumbnailArray.length() != 0) {
                                for (int j = 0; j < thumbnailArray.length(); j++) {
                                    thumbnails.add(thumbnailArray.getString(j));
                                }
                            }
                            entity.setPhotos_thumbnail(thumbnails);
                            JSONArray photoArray = jsonArray.getJSONObject(i).getJSONArray("photos");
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
                            ToastUtil.show(mActivity, "没有更多数据");
                        }
                    }
                    ((BaseActivity) mActivity).cancelComLoading();
                    // Marks the first success, so later requests skip the loading indicator.
                    state = "1";
                    listView.onRefreshComplete();
                    adapter1.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((BaseActivity) mActivity).cancelComLoading();
                    listView.onRefreshComplete();
                    adapter1.notifyDataSetChanged();
                }
            }

            public void getErrorData(VolleyError error) {
                // A failed later page steps index back, so the next pull-up asks for the same page
                // again while the list keeps its rows; for example, index 2 becomes 3 on pull-up
                // and returns to 2 on failure.
                if (page != 0) {
                    index--;
                }
                ((BaseActivity) mActivity).cancelComLoading();
                listView.onRefreshComplete();
                Toast.makeText(mActivity, "请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });


    }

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
                // Publishing needs a non-empty "token" in the "Login" preferences; without it the
                // login screen opens instead of the menu.
                if(!"".equals(mActivity.getSharedPreferences("Login",Context.MODE_PRIVATE).getString("token",""))){
                    titleBarRightClick();
                }else{
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回视频
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 300 is acted on, whatever the request code, and data is expected
        // to carry a "videoUrl" extra.
        if(resultCode==300){
            String video_url = data.getExtras().getString("videoUrl");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            //获得视频资源
            retriever.setDataSource(video_url);
            //获得视频的一帧图片
            Bitmap bitmap = retriever.getFrameAtTime();
            //压缩截取中间位置的正方形图片
            bitmap = BitmapUtil.centerSquareScaleBitmap(bitmap, 512);
            Bitmap markBitmap= BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.video_icon));
            //添加水印
            bitmap = ImageUtils.createWaterMaskCenter(bitmap, markBitmap);
            // Removing the dashes from a random UUID leaves 32 hex characters, so each cover gets
            // a new file name under yueyouba/yueyouba/img on external storage.
            String file_name= UUID.randomUUID().toString().replaceAll("-", "");
            String pic_url= Environment.getExternalStorageDirectory().getPath() +"/yueyouba/"+"yueyouba/img/" + file_name+".jpg";
            BitmapUtil.saveBitmap2(bitmap,pic_url);

            // FootMarkVPActivity receives both the video path and the path of the saved cover.
            Intent intent = new Intent();
            intent.setClass(mActivity,FootMarkVPActivity.class);
            intent.putExtra("videoUrl",video_url);
            intent.putExtra("picUrl",pic_url);
            startActivity(intent);
        }
    }

    /**
     * 发布
     */
    private void titleBarRightClick() {
        // Menu size comes from the screen: the last argument is a fifth of the screen height and
        // the width is a third of the screen width. For example, a 1920x1080 screen gives 384 and
        // 360, while 210 is passed unchanged. The menu is anchored to the host's ll_top view.
        final int height = mActivity.getResources().getDisplayMetrics().heightPixels / 5;
        int y = mActivity.findViewById(R.id.ll_top).getBottom();
        int width = mActivity.getResources().getDisplayMetrics().widthPixels / 3;

        popupWindow = ((BaseActivity) mActivity).showPopupWindow2(mActivity.findViewById(R.id.ll_top), width, 210, mActivity, mean_layout, height);
        RelativeLayout rl_1 = (RelativeLayout) mean_layout.findViewById(R.id.rl_1);
        RelativeLayout rl_2 = (RelativeLayout) mean_layout.findViewById(R.id.rl_2);
        // Both listeners are set again on each show, replacing the previous ones, and each option
        // dismisses the menu after starting its activity.
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FootmarkPublicActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FootVideoPubActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The video activity starts with request code 500 and no transition animation;
                // onActivityResult checks only for result code 300, not for this request code.
                startActivityForResult(intent, 500);
                popupWindow.dismiss();
            }
        });
    }
}
