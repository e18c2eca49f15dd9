/*
 * A home-feed fragment that pages trip posts from the server, rotates a banner carousel above
 * them, floats the sort tabs once the banner scrolls away, and opens login-gated screens from its
 * buttons. onCreateView starts a five-second timer, then initView binds views and requests page 0,
 * and initBannerData fills the carousel. Pull-down, pull-up, the tab clicks and the filter result
 * all go through initData, which reads the shared cursor index, sortby and the filter fields.
 * Replies are parsed into products, which the list adapter shares, so each reply is shown by a
 * notifyDataSetChanged call.
 */
package com.velvenia.yueyouba.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseFragment;
import com.velvenia.yueyouba.event.activity.ConvertListActivity;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.mine.activity.ProtocolActivity;
import com.velvenia.yueyouba.refresh.OverscrollHelper2;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshScrollView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.IscY;
import com.velvenia.yueyouba.utils.ListScrollUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.activity.YueYouPublicActivity;
import com.velvenia.yueyouba.yueyou.activity.YueYouScreenActivity;
import com.velvenia.yueyouba.yueyou.adapter.BannerlAdapter;
import com.velvenia.yueyouba.yueyou.adapter.YueYouListAdapter;
import com.velvenia.yueyouba.yueyou.bean.AvdEntity;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, scroll-offset receiver (scY) and click handler for every
 * button it binds.
 */
public class NewYueYouFragment3 extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ScrollView>, IscY, View.OnClickListener {
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ListView lv;
    private YueYouListAdapter mYueYouListAdapter;
    private ImageView iv_pub, iv_screen;
    /**
     * Backing list handed to YueYouListAdapter and changed in place; cleared only when a page 0
     * reply arrives.
     */
    private List<YueYouEntity> products;
    private Activity mActivity;
    private LinearLayout tabAboveArea, parentTabArea, tabArea, suspendArea, tabPlaceholder;
    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    private View view, line_news, line_hots, line_sugts;
    /**
     * Screen width in pixels, used to size the banner area.
     */
    private int width;
    private TextView tv_news, tv_hots, tv_sugts;

    private BannerlAdapter mBannerlAdapter;
    private List<AvdEntity> avdList;
    private Timer mTimer;


    private List<YueYouEntity> lists;
    private LinearLayout layout;
    private WindowManager wm ;
    /**
     * Filter values sent unchanged with every list request; they start empty and are replaced by
     * the filter screen's result.
     */
    private String city_from = "",city_to = "",depdate_from = "",depdate_to = "",sex = "",age_from = "",age_to = "";
    /**
     * Zero-based page cursor: reset to 0 for a fresh load, raised before a pull-up request and
     * lowered again if that request fails.
     */
    private int index = 0;
    private String sortby = "1";// 1最新 2热门 3推荐

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for preferences, requests and intents; onCreate reads its window manager, so this
        // must have run first, which the fragment lifecycle ensures.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avdList = new ArrayList<>();
        products = new ArrayList<>();
        lists = new ArrayList<>();
        // Passed to the list adapter in initView.
        wm = mActivity.getWindowManager();
        // Runs on its own thread because OkHttp's execute() blocks, and Android forbids network
        // calls on the main thread.
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "2");
                // Gson turns the map into a JSON object string, sent as the single form field
                // "RequestJson".
                String strJson = new Gson().toJson(map);

                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("RequestJson", strJson).build();
                Request request = new Request.Builder()
                        .url(Constants.NOTICE_LIST).post(formBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.fragment_new_home2, container, false);
        // Timer tasks run on the timer's thread, so the task only posts message 0 and the handler
        // moves the ViewPager on the thread that created the fragment; the first tick is
        // immediate, then one every 5000 ms.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 5000);
        // initView must come first: the banner callback uses mViewPager and mDotLayout, which
        // initView looks up.
        initView();
        initBannerData();
        return view;
    }

    /**
     * 加载约游列表
     *
     */
    private void initData(int page) {

        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("sortby", sortby);
        map.put("city_from", city_from);
        map.put("city_to", city_to);
        map.put("depdate_from", depdate_from);
        map.put("depdate_to", depdate_to);
        map.put("sex", sex);
        map.put("age_from", age_from);
        map.put("age_to", age_to);
        // Coordinates come from the "location" preferences; an empty string is sent if none were
        // saved.
        map.put("longitude", mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude", ""));
        map.put("latitude", mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude", ""));
        VolleyUtils.getInstance().postStringRequest(mActivity, Constants.SERVER_IP + Constants.YUEYOU_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String result) {
                // Clearing happens in the reply, not before the request, so old items stay visible
                // until new data arrives.
                if (page == 0) {
                    products.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // A non-empty page hides the empty placeholder and shows the list again, in
                    // case an earlier empty page 0 had swapped them.
                    if (jsonArray.length() != 0) {
                        view.findViewById(R.id.rl_empty).setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            YueYouEntity entity = new YueYouEntity();
                            entity.setBrowsing_amount(jsonArray.getJSONObject(i).getString("browsing_amount"));
                            entity.setContent(jsonArray.getJSONObject(i).getString("content"));
                            entity.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
                            entity.setDeparture(jsonArray.getJSONObject(i).getString("departure"));
                            entity.setDeparture_date(jsonArray.getJSONObject(i).getString("departure_date"));
                            entity.setDestination(jsonArray.getJSONObject(i).getString("destination"));
                            entity.setEntry_amount(jsonArray.getJSONObject(i).getString("entry_amount"));
                            entity.setDistance(jsonArray.getJSONObject(i).getString("distance"));
                            entity.setRendezvous_id(jsonArray.getJSONObject(i).getString("rendezvous_id"));
                            entity.setMember_age(jsonArray.getJSONObject(i).getString("member_age"));
                            entity.setMember_id(jsonArray.getJSONObject(i).getString("member_id"));
                            entity.setMember_level(jsonArray.getJSONObject(i).getString("member_level"));
                            entity.setMember_nickname(jsonArray.getJSONObject(i).getString("member_nickname"));
                            entity.setMember_pic(jsonArray.getJSONObject(i).getString("member_pic"));
                            entity.setMember_property(jsonArray.getJSONObject(i).getString("member_property"));
                            entity.setMember_sex(jsonArray.getJSONObject(i).getString("member_sex"));
                            // A missing key or a wrong type throws JSONException and ends the
                            // loop; items added before it stay, and the catch block still
                            // refreshes the list.
                            List<String> thumbnailUrls = new ArrayList<>();
                            List<String> photoUrls = new ArrayList<>();
                            JSONArray photos_thumbnail = jsonArray.getJSONObject(i).getJSONArray("photos_thumbnail");
                            if (photos_thumbnail.length() != 0) {
                                for (int j = 0; j < photos_thumbnail.length(); j++) {
                                    thumbnailUrls.add(photos_thumbnail.getString(j));
                                }
                            }
                            entity.setPhotos_thumbnail(thumbnailUrls);
                            JSONArray photos = jsonArray.getJSONObject(i).getJSONArray("photos");
                            if (photos.length() != 0) {
                                for (int j = 0; j < photos.length(); j++) {
                                    photoUrls.add(photos.getString(j));
                                }
                            }
                            entity.setPhotos(photoUrls);
                            products.add(entity);
                        }
                    }else{
                        // An empty later page only shows a "no more data" toast and leaves the
                        // items shown; an empty page 0 shows the placeholder instead of the list.
                        if (page!=0){
                            ToastUtil.show(mActivity,"没有更多数据");
                        }else{
                            view.findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
                            lv.setVisibility(View.GONE);
                        }
                    }
                    // Notify first so the height helper below sees the new item count; the list
                    // sits inside the pull-to-refresh ScrollView.
                    mYueYouListAdapter.notifyDataSetChanged();
                    ListScrollUtil.setListViewHeightBasedOnChildren(lv);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYueYouListAdapter.notifyDataSetChanged();
                    ListScrollUtil.setListViewHeightBasedOnChildren(lv);
                }
            }

            @Override
            public void getErrorData(VolleyError volleyError) {
                // Undoes the pull-up increment so the next pull asks for the same page, e.g. index
                // 2 fails, drops to 1, and the next pull requests 2 again; a page 0 failure leaves
                // index at 0.
                if (page != 0) {
                    index--;
                }
                ToastUtil.show(mActivity, "请检查网络设置");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so no more page-advance messages are posted once the view is gone; each
        // onCreateView makes a new one.
        mTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds views, resets paging and starts loading page 0. It is also rerun after a filter
     * result, which looks up the views again and builds a new adapter over the same products list.
     */
    private void initView() {
        index = 0;// 重建时回到第一页和“最新”标签
        sortby = "1";
        layout = (LinearLayout) view.findViewById(R.id.layout);
        // Gives focus to the outer layout so that no child inside the scroll area starts with it.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(this);
        lv = (ListView) view.findViewById(R.id.listView);
        // The adapter holds the same products list, so initData's in-place edits appear after
        // notifyDataSetChanged.
        mYueYouListAdapter = new YueYouListAdapter(mActivity, products,wm,"1");
        lv.setAdapter(mYueYouListAdapter);
        initData(0);
        ListScrollUtil.setListViewHeightBasedOnChildren(lv);
        tabAboveArea = (LinearLayout) view.findViewById(R.id.tabAboveArea);
        // The banner keeps a 750:386 ratio at full width, e.g. a width of 1080 gives 1080 * 386 /
        // 750 = 555 px after integer division.
        width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, width * 386 / 750);
        tabAboveArea.setLayoutParams(params);
        mViewPager = (ViewPager) view.findViewById(R.id.carrousel_viewPager);
        mDotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        parentTabArea = (LinearLayout) view.findViewById(R.id.ll_parent_tab_area);
        tabArea = (LinearLayout) view.findViewById(R.id.ll_tab_area);
        suspendArea = (LinearLayout) view.findViewById(R.id.suspend_area);
        // Inflated without a parent; it fills the tab bar's slot while the bar floats, so the
        // content below does not jump up.
        tabPlaceholder = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.tab_empty, null);
        // Registers this fragment with OverscrollHelper2 so that scY receives scroll offsets.
        new OverscrollHelper2().setOnScListener(this);
        view.findViewById(R.id.tab1).setOnClickListener(this);
        view.findViewById(R.id.tab2).setOnClickListener(this);
        view.findViewById(R.id.tab3).setOnClickListener(this);
        tv_news = (TextView) view.findViewById(R.id.tab_tv);
        tv_news.setText("最新");
        tv_hots = (TextView) view.findViewById(R.id.tab_tv2);
        tv_hots.setText("热门");
        tv_sugts = (TextView) view.findViewById(R.id.tab_tv3);
        tv_sugts.setText("推荐");
        line_news = view.findViewById(R.id.view1);
        line_hots = view.findViewById(R.id.view2);
        line_sugts = view.findViewById(R.id.view3);
        // Highlights the first tab to match sortby "1", which is set above.
        setMainTabStyle(0);
        iv_screen = (ImageView) view.findViewById(R.id.iv_screen);
        iv_screen.setOnClickListener(this);
        iv_pub = (ImageView) view.findViewById(R.id.iv_pub);
        iv_pub.setOnClickListener(this);
        view.findViewById(R.id.tv_qiandao).setOnClickListener(this);
        view.findViewById(R.id.tv_duihuan).setOnClickListener(this);
    }


    /**
     * Moves tabArea into suspendArea once the scroll passes the banner height, and moves it back
     * when the scroll returns. The getParent checks turn repeated calls on the same side into
     * no-ops, and each remove comes before the addView because a view can have only one parent.
     * E.g. with a 555 px banner, 600 floats the tabs and 500 returns them.
     */
    @Override
    public void scY(int scrollY) {
        Log.i("------", scrollY+"");
        if (scrollY > tabAboveArea.getHeight()) {
            if (tabArea.getParent() != suspendArea) {
                parentTabArea.removeView(tabArea);
                parentTabArea.addView(tabPlaceholder);
                suspendArea.addView(tabArea);
            }
        } else {
            if (tabArea.getParent() != parentTabArea) {
                suspendArea.removeView(tabArea);
                parentTabArea.addView(tabArea);
                parentTabArea.removeView(tabPlaceholder);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Page 0 makes the reply replace the list.
        index = 0;
        initData(index);
        // Called right after the request is queued, not when the reply comes, so the refresh
        // indicator closes at once.
        mPullRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Advanced before the request; getErrorData rolls it back on failure.
        index++;
        initData(index);
        mPullRefreshScrollView.onRefreshComplete();
    }

    /**
     * Requests notices of type "2" for the carousel. On a network failure nothing changes and the
     * current banner stays.
     */
    private void initBannerData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "2");
        VolleyUtils.getInstance().postStringRequest(mActivity,
                Constants.NOTICE_LIST, map, new ResultCallBack() {
                    @Override
                    public void getStringData(String result) {
                        // Cleared before parsing so that a reload after filtering does not
                        // duplicate entries.
                        avdList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            bannerData(jsonObject);
                            mHandler.sendEmptyMessage(4);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorData(VolleyError volleyError) {

                    }
                });
    }

    /**
     * Maps each notice to an AvdEntity; the image fills both picture fields and the URL fills both
     * link fields. The dots, adapter and page listener are set up only when at least one notice
     * was parsed.
     */
    private void bannerData(JSONObject jsonObject) throws JSONException {
        JSONArray adarr = jsonObject.getJSONArray("result");
        if (adarr.length() != 0) {
            for (int i = 0; i < adarr.length(); i++) {
                AvdEntity avdentity = new AvdEntity();
                avdentity.setActivityId(adarr.getJSONObject(i)
                        .getString("notice_id"));
                avdentity.setActivityName(adarr.getJSONObject(i).getString("notice_title"));
                avdentity.setListPic(adarr.getJSONObject(i).getString("notice_image"));
                avdentity.setIntroPic(adarr.getJSONObject(i).getString("notice_image"));
                avdentity.setActivityURL(adarr.getJSONObject(i).getString("notice_url"));
                avdentity.setShareURL(adarr.getJSONObject(i).getString("notice_url"));
                avdList.add(avdentity);
            }
            if (avdList.size() != 0) {
                initBanner(avdList);
                setLinstener(avdList);
            }
        }
    }

    private void initBanner(List<AvdEntity> avdEntitys) {
        // Dots are built before the first updateIntroAndDot call, which enables one of them by
        // index.
        initDots(avdEntitys);
        mBannerlAdapter = new BannerlAdapter(avdEntitys, mActivity);
        mViewPager.setAdapter(mBannerlAdapter);
        updateIntroAndDot(avdEntitys);
    }

    /**
     * Only onPageSelected acts: it re-marks the dot for the new page, whether the page was changed
     * by a swipe or by the timer.
     */
    private void setLinstener(final List<AvdEntity> avdEntitys) {
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateIntroAndDot(avdEntitys);
                    }
                });
    }

    private void updateIntroAndDot(List<AvdEntity> avdEntitys) {
        // Maps the pager position onto the banner count, e.g. item 7 with 3 banners gives dot 1.
        // Callers reach this only with a non-empty list, so the modulo never divides by zero.
        int currentPage = mViewPager.getCurrentItem() % avdEntitys.size();
        // 滚动条点设置
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            // Only the current dot is enabled, and selector_dot draws the enabled and disabled
            // looks.
            mDotLayout.getChildAt(i).setEnabled(i == currentPage);
        }
    }

    private void initDots(List<AvdEntity> avdEntitys) {
        mDotLayout.removeAllViews();
        for (int i = 0; i < avdEntitys.size(); i++)
        {
            View view = new View(mActivity);
            // Each dot is 20 by 20 raw pixels, not dp, spaced 20 px apart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            if (i != 0)// 第一个点不设置左边距
            {
                params.leftMargin = 20;
            }
            view.setLayoutParams(params);

            view.setBackgroundResource(R.drawable.selector_dot);

            mDotLayout.addView(view);
        }
    }

    /**
     * Handles message 0 from the timer by advancing the carousel one page; other message codes
     * match no case and do nothing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    break;
            }
        }
    };

    /**
     * The tabs reset to page 0 with a new sortby and reload. The filter button opens the filter
     * screen for a result. Publishing, daily sign-in and exchange first need a login token and
     * open the login screen when it is absent.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tab1:
                setMainTabStyle(0);
                index = 0;
                sortby = "1";
                initData(0);
                break;
            case R.id.tab2:
                setMainTabStyle(1);
                index = 0;
                sortby = "2";
                initData(0);
                break;
            case R.id.tab3:
                setMainTabStyle(2);
                index = 0;
                sortby = "3";
                initData(0);
                break;
            case R.id.iv_screen:
                intent.setClass(mActivity, YueYouScreenActivity.class);
                // Request code 1 is the one onActivityResult reads filter values from.
                startActivityForResult(intent,1);
                break;
            case R.id.iv_pub:
                // A missing or empty token in the "Login" preferences counts as logged out.
                if ("".equals(mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token", ""))) {
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mActivity, YueYouPublicActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.tv_qiandao:
                if ("".equals(mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token", ""))) {
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The sign-in web page is shown by ProtocolActivity, using the "url" and
                    // "title" extras.
                    intent.putExtra("url", Constants.SERVER_IP + "/page/yyb_page/sign/index.html");
                    intent.putExtra("title", "每日签到");
                    intent.setClass(mActivity, ProtocolActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_duihuan:
                if ("".equals(mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token", ""))) {
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mActivity, ConvertListActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Types 0, 1 and 2 select the "latest", "hot" and "recommended" tabs; the chosen tab gets its
     * underline and the main color, and any other value changes nothing.
     */
    private void setMainTabStyle(int type) {
        if (type == 0) {
            line_news.setVisibility(View.VISIBLE);
            line_hots.setVisibility(View.GONE);
            line_sugts.setVisibility(View.GONE);
            tv_news.setTextColor(getResources().getColor(R.color.main_color));
            tv_hots.setTextColor(getResources().getColor(R.color.lightgray));
            tv_sugts.setTextColor(getResources().getColor(R.color.lightgray));
        } else if (type == 1) {
            tv_news.setTextColor(getResources().getColor(R.color.lightgray));
            tv_hots.setTextColor(getResources().getColor(R.color.main_color));
            tv_sugts.setTextColor(getResources().getColor(R.color.lightgray));
            line_news.setVisibility(View.GONE);
            line_hots.setVisibility(View.VISIBLE);
            line_sugts.setVisibility(View.GONE);
        } else if (type == 2) {
            line_news.setVisibility(View.GONE);
            line_hots.setVisibility(View.GONE);
            line_sugts.setVisibility(View.VISIBLE);
            tv_news.setTextColor(getResources().getColor(R.color.lightgray));
            tv_hots.setTextColor(getResources().getColor(R.color.lightgray));
            tv_sugts.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a filter result with RESULT_OK is used; a cancel keeps the current filters and
        // list.
        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK){
                // A filter extra that is absent from the result comes back as null and is put into
                // later requests that way.
                city_from = data.getStringExtra("city_from");
                city_to = data.getStringExtra("city_to");
                depdate_from = data.getStringExtra("depdate_from");
                depdate_to = data.getStringExtra("depdate_to");
                sex = data.getStringExtra("sex");
                age_from = data.getStringExtra("age_from");
                age_to = data.getStringExtra("age_to");
                // Rerunning initView resets index to 0, sortby to "1" and the tab highlight to the
                // first tab, then loads page 0 with the new filters; the banner is fetched again
                // as well.
                initView();
                initBannerData();
            }
        }
    }
}
