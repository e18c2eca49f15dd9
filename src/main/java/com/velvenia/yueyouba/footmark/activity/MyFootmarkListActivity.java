/*
 * Shows a paged, pull-to-refresh list of footmark posts. With type "0" it shows the signed-in
 * user's own posts, and with type "1" it shows another member's posts, identified by the memberId
 * extra. onCreate reads the intent extras, builds the views and adapter in initView, then loads
 * page 0 through initData; pull gestures reset or advance the shared page counter index and call
 * initData again. initData posts the page, the stored location and either the login token or the
 * member id, then parses each result item into a ZujiItemEntity appended to the list the adapter
 * renders. For type "0", the top-right buttons toggle a delete flag on every loaded entity, and a
 * FootDelete event rebuilds the views and reloads from page 0.
 */
package com.velvenia.yueyouba.footmark.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.footmark.adapter.MyFootmarkListAdapter;
import com.velvenia.yueyouba.footmark.bean.FootDelete;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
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

/**
 * 我的足迹页面（自己的足迹，游记，足迹被删除之后显示的列表），只有type在不同时展示不同的样式
 */
public class MyFootmarkListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * rl_right and rl_right1 are only looked up when type is "0"; for other types they stay null,
     * so code touching them checks type first.
     */
    private RelativeLayout rl_right, rl_right1;
    /**
     * Shared with the adapter created in initView, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<ZujiItemEntity> list;
    private PullToRefreshListView listView;
    private String type;//0代表我的足迹，1代表游记
    private String memberId = "";//1游记请求过来才会携带memberId，用来区分是不是自己
    private WindowManager wm;
    private MyFootmarkListAdapter adapter;
    /**
     * Stays "0" until the first successful parse sets it to "1"; only while it is "0" does
     * initData show the loading dialog, so later refreshes and page loads rely on the pull
     * indicator instead.
     */
    private String state = "0";
    /**
     * Zero-based page sent to the server; pull-down resets it to 0, pull-up increments it, and a
     * failed request for a page above 0 steps it back.
     */
    private int index = 0;//初始的显示第几页，page

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footmark_list);
        // Registration lets onEventMainThread receive FootDelete events; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
        list = new ArrayList<>();
        wm = getWindowManager();
        // Read before initView and initData, which both branch on it; a missing extra leaves it
        // null, which takes the non-"0" branch in initView while initData adds neither token nor
        // member_id.
        type = getIntent().getStringExtra("type");//0代表我的足迹，1代表游记
        memberId = getIntent().getStringExtra("memberId");//1游记请求过来才会携带memberId，用来区分是不是自己
        //初始化控件
        initView();
        //初始化listview数据
        initData(index);
    }

    /**
     * 接收eventbus 刷新页面
     */
    public void onEventMainThread(FootDelete footDelete) {
        //初始化控件
        initView();
        //初始化listview数据
        initData(index = 0);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        // Only the own-footmark view gets the edit button (rl_right) and the done button
        // (rl_right1); the done button starts hidden until onClick enters edit mode.
        if ("0".equals(type)) {
            title.setText("我的足迹");
            rl_right = (RelativeLayout) findViewById(R.id.rl_right);
            rl_right.setVisibility(View.VISIBLE);
            rl_right.setOnClickListener(this);
            rl_right1 = (RelativeLayout) findViewById(R.id.rl_right1);
            rl_right1.setVisibility(View.GONE);
            rl_right1.setOnClickListener(this);
        } else {
            // Another member's footmarks hide both right-side buttons.
            title.setText("足迹动态");
            findViewById(R.id.rl_right).setVisibility(View.GONE);
            findViewById(R.id.rl_right1).setVisibility(View.GONE);
            findViewById(R.id.rl_right).setOnClickListener(this);
            TextView textView = (TextView) findViewById(R.id.tv_right);
        }

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // A fresh adapter is bound to the same list each time initView runs, including after a
        // FootDelete event.
        adapter = new MyFootmarkListAdapter(this, list, wm, type);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(MyFootmarkListActivity.this)) {//网络可用
                    // Reset before the call so that a pull-up after this refresh continues from
                    // page 1.
                    index = 0;
                    //初始化listview数据
                    initData(index);
                } else {
                    // Without network no request is sent, so the refresh indicator is stopped here
                    // after a 500 ms delay, together with a toast.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            Toast.makeText(MyFootmarkListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(MyFootmarkListActivity.this)) {//网络可用
                    // Advanced before the request; getErrorData undoes this on failure, e.g. a
                    // failed page 3 returns index to 2 so the next pull-up asks for page 3 again.
                    index =index+1;
                    //初始化listview数据
                    initData(index);
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            Toast.makeText(MyFootmarkListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }
        });

    }

    /**
     * 1、 根据type和index去请求数据
     * 初始化listview数据
     */
    private void initData(final int page) {
        // Form fields for postJson: page, the saved longitude and latitude (empty strings if never
        // stored), token and member_id.
        Map<String, String> map = new HashMap();
        map.put("page", page + "");//页码
        SharedPreferences sharedPreferences = getSharedPreferences("location", MODE_PRIVATE);
        map.put("longitude", sharedPreferences.getString("longitude", "")); //经度
        map.put("latitude", sharedPreferences.getString("latitude", ""));//纬度
        // Own footmarks authenticate with the saved login token and an empty member_id; another
        // member's footmarks send an empty token and that member's id.
        if ("0".equals(type)) {//自己的足迹
            map.put("token", getSharedPreferences("Login", MODE_PRIVATE).getString("token", ""));
            map.put("member_id", "");
        } else if ("1".equals(type)) {//别人的足迹动态
            map.put("token", "");
            map.put("member_id", memberId);//被访问的用户id
        }

        if("0".equals(state)){
            showComLoading();
        }
        VolleyUtils.getInstance().postJson(this, Constants.SERVER_IP + Constants.FOOTMARK_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String responseInfo) {
                // Page 0 replaces the list contents and later pages append, so loading page 1
                // after page 0 keeps the first page's items on top.
                if(page == 0){
                    list.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // A non-empty result shows the list and hides the empty-state layout; an empty
                    // result shows the empty layout only on page 0, and for later pages just
                    // reports that there is no more data.
                    if (jsonArray.length() != 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        //右上角按钮只在自己的足迹中初始化
                        if ("0".equals(type)) {
                            // Any load that returns items switches the own-footmark buttons back
                            // to the edit state.
                            rl_right.setVisibility(View.VISIBLE);
                            rl_right1.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ZujiItemEntity entity = new ZujiItemEntity();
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
                            entity.setFootmark_id(jsonArray.getJSONObject(i).getString("footmark_id"));
                            // Thumbnail and full photo lists are copied in server order; an empty
                            // array gives an empty list, never null.
                            List<String> thumbnails = new ArrayList<String>();
                            List<String> photos = new ArrayList<String>();
                            // getJSONArray throws if photos_thumbnail is absent, which sends the
                            // rest of the page to the catch block while keeping the entities
                            // already added.
                            JSONArray thumbnailArray = jsonArray.getJSONObject(i).getJSONArray("photos_thumbnail");
                            if (thumbnailArray.length() != 0) {
                                for (int j = 0; j < thumbnailArray.length(); j++) {
                                    thumbnails.add(thumbnailArray.getString(j));
                                }
                            }
                            entity.setPhotos_thumbnail(thumbnails);

                            JSONArray photoArray = jsonArray.getJSONObject(i).getJSONArray("photos");
                            if (photoArray.length() != 0) {
                                for (int k = 0; k < photoArray.length(); k++) {
                                    photos.add(photoArray.getString(k));
                                }
                            }
                            entity.setPhotos(photos);
                            list.add(entity);
                        }
                    }else{
                        if(page == 0){
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }else{
                            ToastUtil.show(MyFootmarkListActivity.this, "没有更多数据");
                        }
                    }
                    // On success the code dismisses the dialog, marks the first load as done,
                    // stops the pull indicator and redraws the list.
                    cancelComLoading();
                    state = "1";
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancelComLoading();
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void getErrorData(VolleyError error) {
                // A failure on page 0 keeps index at 0; on higher pages index steps back so the
                // failed page is requested again on the next pull-up.
                if (page != 0) {
                    index--;
                }
                cancelComLoading();
                listView.onRefreshComplete();
                Toast.makeText(MyFootmarkListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Edit mode swaps to the done button, sets the delete flag on every loaded entity and
            // redraws.
            case R.id.rl_right:
                rl_right.setVisibility(View.GONE);
                rl_right1.setVisibility(View.VISIBLE);
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setIs_delete(true);
                }
                adapter.notifyDataSetChanged();
                break;
            // Done reverses the edit case, clearing the flag on every entity.
            case R.id.rl_right1:
                rl_right.setVisibility(View.VISIBLE);
                rl_right1.setVisibility(View.GONE);
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setIs_delete(false);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
