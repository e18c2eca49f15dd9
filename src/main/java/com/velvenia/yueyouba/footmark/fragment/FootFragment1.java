/*
 * Shows a pull-to-refresh list of footmark posts fetched page by page from the server, and turns a
 * recorded video into a watermarked cover image before opening a preview screen. initData(page)
 * posts the page number and the stored location, parses the "result" array into ZujiItemEntity
 * objects and adds them to the list that both adapters share. The index field is the page counter
 * shared by the refresh callbacks and the error handler. Any EventBus Event reloads page 0. A
 * pop-up menu starts either a photo-post screen or a video-recording screen, and the recording's
 * result comes back through onActivityResult.
 */
package com.velvenia.yueyouba.footmark.fragment;

import android.app.Activity;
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

import java.io.IOException;
import java.io.InputStream;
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

public class FootFragment1 extends BaseFragment implements View.OnClickListener, Callback<ZujiEntity> {

    /**
     * Set in onAttach and used as the Context everywhere; it is also cast to BaseActivity for the
     * loading dialog and pop-up, so the host activity must be a BaseActivity.
     */
    private Activity mActivity;
    private View view;
    private ZujiListAdapter adapter;
    private FootmarkListAdapter adapter1;
    /**
     * The same list instance is handed to both adapters, so adding to or clearing it and then
     * calling notifyDataSetChanged updates the visible list in place.
     */
    private List<ZujiItemEntity> list;
    private PullToRefreshListView listView;
    /**
     * Page number of the most recent request; 0 is the first page.
     */
    private int index = 0;
    private WindowManager wm;
    private LinearLayout mean_layout;
    PopupWindow popupWindow;
    /**
     * Stays "0" until one response parses without error, so the full loading dialog appears only
     * for the first successful load; later refreshes show just the pull-to-refresh header.
     */
    private String state = "0";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Created here, before onCreateView, because initView passes this list to the adapters.
        list = new ArrayList<>();
        wm = mActivity.getWindowManager();
        // Registration is paired with unregister in onDestroy, so events keep arriving while the
        // view is destroyed but the fragment is not.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_foot1, container, false);
        initView();
        initData();
        // Both the Retrofit request and the Volley request for the current page are started on
        // each view creation.
        initData(index);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this method on the main thread by its name; it resets to page 0, and the list
     * is cleared only once the response arrives.
     */
    public void onEventMainThread(Event event) {
        index = 0;
        initData(index);
    }


    private void initView() {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        adapter = new ZujiListAdapter(mActivity, list, wm);
        adapter1 = new FootmarkListAdapter(mActivity, list, wm, "1");
        listView.setAdapter(adapter1);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(mActivity)) {
                    index = 0;
                    initData(index);
                } else {
                    // When offline the header is reset after 500 ms with a toast about network
                    // settings, and index is left unchanged.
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
                    // Incremented before the request; getErrorData decrements it on failure, so
                    // index 2 becomes 3 and, if the request fails, goes back to 2, and the next
                    // pull-up asks for page 3 again.
                    index++;
                    initData(index);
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

        //足迹-拍摄切换View
        mean_layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.switch_mean_item, null);


    }


    /**
     * Builds a new Retrofit client and requests getZujiList(1, 20, 0) asynchronously, with this
     * fragment as the callback, so onResponse or onFailure runs later.
     */
    private void initData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_IP)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrfitService service = retrofit.create(RetrfitService.class);

        Call<ZujiEntity> call = service.getZujiList(1, 20, 0);
        call.enqueue(this);
    }

    /**
     * Longitude and latitude come from the "location" preferences and are sent as empty strings
     * when none were saved; token and member_id are always sent empty.
     */
    private void initData(final int page) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        String longitude = mActivity.getSharedPreferences("location", Activity.MODE_PRIVATE).getString("longitude", "");
        String latitude = mActivity.getSharedPreferences("location", Activity.MODE_PRIVATE).getString("latitude", "");

        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("token", "");
        map.put("member_id", "");
        if ("0".equals(state)) {
            ((BaseActivity) mActivity).showComLoading();
        }
        VolleyUtils.getInstance().postJson(mActivity, Constants.SERVER_IP + Constants.FOOTMARK_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String json) {
                // Page 0 clears the list only when a response arrives, so old items stay visible
                // during a refresh and also remain after a failed one.
                if (page == 0)
                    list.clear();
                try {
                    JSONObject object = new JSONObject(json);
                    // getJSONArray throws JSONException when "result" is absent or not an array,
                    // and that lands in the catch below.
                    JSONArray array = object.getJSONArray("result");
                    // With an empty array, page 0 just ends up showing an empty list; a later page
                    // shows a "no more data" toast, but index is not decremented, so after an
                    // empty page 3 the next pull-up requests page 4.
                    if (array.length() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < array.length(); i++) {
                            // Each getString throws if its key is missing, which aborts the loop;
                            // entries added before that point stay in the list and are shown by
                            // the catch branch.
                            ZujiItemEntity entity = new ZujiItemEntity();
                            entity.setBrowsing_amount(array.getJSONObject(i).getString("browsing_amount"));
                            entity.setContent(array.getJSONObject(i).getString("content"));
                            entity.setCreate_time(array.getJSONObject(i).getString("create_time"));
                            entity.setDistance(array.getJSONObject(i).getString("distance"));
                            entity.setFootmark_id(array.getJSONObject(i).getString("footmark_id"));
                            entity.setMember_age(array.getJSONObject(i).getString("member_age"));
                            entity.setMember_id(array.getJSONObject(i).getString("member_id"));
                            entity.setMember_level(array.getJSONObject(i).getString("member_level"));
                            entity.setMember_nickname(array.getJSONObject(i).getString("member_nickname"));
                            entity.setMember_pic(array.getJSONObject(i).getString("member_pic"));
                            entity.setMember_property(array.getJSONObject(i).getString("member_property"));
                            entity.setMember_sex(array.getJSONObject(i).getString("member_sex"));
                            entity.setLike_amount(array.getJSONObject(i).getString("like_amount"));
                            entity.setComment_amount(array.getJSONObject(i).getString("comment_amount"));
                            entity.setCity(array.getJSONObject(i).getString("city"));
                            entity.setVideo(array.getJSONObject(i).getString("video"));
                            entity.setType(array.getJSONObject(i).getString("type"));
                            List<String> thumbnails = new ArrayList<>();
                            List<String> photos = new ArrayList<>();
                            // Thumbnails and full photos are kept as two separate lists in server
                            // order; a key that is present but holds an empty array yields an
                            // empty list.
                            JSONArray thumbnailArray = array.getJSONObject(i).getJSONArray("photos_thumbnail");
                            if (thumbnailArray.length() != 0) {
                                for (int k = 0; k < thumbnailArray.length(); k++) {
                                    thumbnails.add(thumbnailArray.getString(k));
                                }
                            }
                            entity.setPhotos_thumbnail(thumbnails);
                            JSONArray photoArray = array.getJSONObject(i).getJSONArray("photos");
                            if (photoArray.length() != 0) {
                                for (int l = 0; l < photoArray.length(); l++) {
                                    photos.add(photoArray.getString(l));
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
                    // Marks the first successful load, so later calls no longer show the loading
                    // dialog.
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

            @Override
            public void getErrorData(VolleyError error) {
                // Rolls back the increment made by onPullUpToRefresh; page 0 has no increment to
                // undo.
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

    /**
     * Under Retrofit, response.body() is null for unsuccessful HTTP status codes.
     */
    @Override
    public void onResponse(Call<ZujiEntity> call, Response<ZujiEntity> response) {
        ZujiEntity entity = response.body();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs on result code 300, whatever the request code was, and expects data to carry a
        // "videoUrl" extra holding a path that MediaMetadataRetriever can open.
        if (resultCode == 300) {
            String videoUrl = data.getExtras().getString("videoUrl");
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoUrl);

            // getFrameAtTime() with no argument returns a representative frame chosen by the
            // retriever; it is passed together with the size 512 to centerSquareScaleBitmap.
            Bitmap bitmap = BitmapUtil.centerSquareScaleBitmap(media.getFrameAtTime(), 512);
            InputStream icon = getResources().openRawResource(R.drawable.video_icon);
            Bitmap watermarkBitmap = BitmapFactory.decodeStream(icon);
            // icon.close() and media.release() share one try, so release is skipped if close
            // throws.
            try {
                icon.close();
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The bundled video icon is laid over the center of the frame to form the cover image.
            Bitmap waterBitmap = ImageUtils.createWaterMaskCenter(bitmap, watermarkBitmap);
            // Removing the hyphens leaves a 32-character hex name, giving a path such as <external
            // storage>/yueyouba/yueyouba/img/<32 hex chars>.jpg.
            String fileName = UUID.randomUUID().toString().replaceAll("-", "");
            String picPath = Environment.getExternalStorageDirectory().getPath() + "/yueyouba/yueyouba/img/"+ fileName + ".jpg";
            BitmapUtil.saveBitmap2(waterBitmap, picPath);

            // The preview screen receives both the original video path and the saved cover image
            // path.
            Intent intent = new Intent();
            intent.setClass(mActivity, FootMarkVPActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("picUrl", picPath);
            startActivity(intent);
        }
    }

    /**
     * Sizes the menu from the screen: on a 1080 by 1920 display it is 360 pixels wide (width / 3),
     * with 384 (height / 5) passed as the height, and it is anchored to the ll_top view of the
     * activity.
     */
    private void titleBarRightClick() {
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;
        int height = mActivity.getResources().getDisplayMetrics().heightPixels;
        int y = mActivity.findViewById(R.id.ll_top).getBottom();
        int popupHeight = height / 5;
        int popupWidth = width / 3;
        popupWindow = ((BaseActivity) mActivity).showPopupWindow2(mActivity.findViewById(R.id.ll_top),
                popupWidth, 210, mActivity, mean_layout, popupHeight);
        ((RelativeLayout) mean_layout.findViewById(R.id.rl_1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first menu row opens the photo footmark publishing screen and closes the
                // pop-up.
                Intent intent = new Intent();
                intent.setClass(mActivity, FootmarkPublicActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        ((RelativeLayout) mean_layout.findViewById(R.id.rl_2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FootVideoPubActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Starts recording with request code 500 and no transition animation; the recorded
                // video returns through onActivityResult, which acts when the result code is 300.
                startActivityForResult(intent, 500);
                popupWindow.dismiss();
            }
        });
    }
}
