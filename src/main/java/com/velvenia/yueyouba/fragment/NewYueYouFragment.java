/*
 * Drives a scrollable home screen with a rotating notice banner above a paged list of trip posts,
 * plus latest and hot tabs, a filter screen and a publish button. onCreateView builds the views
 * through initView, which requests page 0 of the list and starts a five-second Timer, and then
 * requests the banner. Both requests post form parameters through VolleyUtils and read the
 * "result" array of the returned JSON object into avdList or products. The fields sortby, index
 * and the seven filter strings are shared state: the tabs, pull gestures and the filter result
 * change them and then call initData, which sends them with the request. Timer ticks go through
 * mHandler, so the pager is moved on the handler's thread and not on the Timer thread.
 */
package com.velvenia.yueyouba.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseFragment;
import com.velvenia.yueyouba.login.LoginActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewYueYouFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>, IscY, View.OnClickListener {

    private View view;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ListView lv;
    private Activity mActivity;
    /**
     * Backing list handed to YueYouListAdapter, so rows change by clearing or adding here and then
     * calling notifyDataSetChanged.
     */
    private List<YueYouEntity> products;
    private List<YueYouEntity> lists;
    private WindowManager wm;
    private YueYouListAdapter mYueYouListAdapter;
    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    /**
     * Screen width in pixels; the banner height is derived from it in initView.
     */
    private int width;
    private LinearLayout tabAboveArea;// 上层区域
    private LinearLayout parentTabArea;
    private LinearLayout tabArea;// 上层导航区域
    private LinearLayout suspendArea;
    private LinearLayout tabPlaceholder;
    private LinearLayout layout;// 点击隐藏键盘和搜索栏
    private TextView tv_news;// 最新、热门
    private TextView tv_hots;
    private View line_news;// 最新、热门的下划线
    private View line_hots;
    /**
     * The seven filter strings start empty and are replaced only by a result from the filter
     * screen; each one is sent unchanged with every list request.
     */
    private String city_from = "";// 出发地
    private String city_to = "";// 目的地
    private String depdate_from = "";// 出发时间from
    private String depdate_to = "";// 出发时间to
    private String sex = "";// 性别
    private String age_from = "";// 年龄from
    private String age_to = "";// 年龄to
    /**
     * Last page requested; it is incremented before a load-more request and rolled back if that
     * request fails.
     */
    private int index = 0;// 页数
    private String sortby = "1";// 排序
    private ImageView iv_screen;// 筛选按钮
    private BannerlAdapter mBannerlAdapter;
    private List<AvdEntity> avdList;
    private ImageView iv_pub;// 发布约游按钮
    /**
     * Created in initView and cancelled in onDestroyView, and also before it is replaced.
     */
    private Timer mTimer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avdList = new ArrayList<AvdEntity>();
        products = new ArrayList<YueYouEntity>();
        lists = new ArrayList<YueYouEntity>();
        wm = mActivity.getWindowManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_home, container, false);
        initView();
        initBannerData();
        return view;
    }

    /**
     * 加载一页约游列表，第0页时替换已有数据
     *
     * @param page 页数
     */
    private void initData(final int page) {
        Map<String, String> param = new HashMap<>();
        param.put("page", "" + page);
        param.put("sortby", sortby);
        param.put("city_from", city_from);
        param.put("city_to", city_to);
        param.put("depdate_from", depdate_from);
        param.put("depdate_to", depdate_to);
        param.put("sex", sex);
        param.put("age_from", age_from);
        param.put("age_to", age_to);
        // Coordinates come from the "location" preferences, and an empty string is sent when none
        // were stored.
        param.put("longitude", mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude", ""));
        param.put("latitude", mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude", ""));
        VolleyUtils.getInstance().postStringRequest(mActivity, Constants.SERVER_IP + Constants.YUEYOU_LIST, param, new ResultCallBack() {
            @Override
            public void getStringData(String json) {
                // The old rows are cleared inside the callback and not before the request, so they
                // stay on screen until page 0 arrives.
                if (page == 0) {
                    products.clear();
                }
                try {
                    JSONObject jo = new JSONObject(json);
                    JSONArray array = jo.getJSONArray("result");
                    // On page 0 an empty result leaves the list cleared and silent; on later pages
                    // it only shows a toast.
                    if (array.length() != 0) {
                        lv.setVisibility(View.VISIBLE);
                        // A missing key throws JSONException and jumps to the catch, but entities
                        // added earlier in this loop stay in products.
                        for (int i = 0; i < array.length(); i++) {
                            YueYouEntity yueYouEntity = new YueYouEntity();
                            yueYouEntity.setBrowsing_amount(array.getJSONObject(i).getString("browsing_amount"));
                            yueYouEntity.setContent(array.getJSONObject(i).getString("content"));
                            yueYouEntity.setCreate_time(array.getJSONObject(i).getString("create_time"));
                            yueYouEntity.setDeparture(array.getJSONObject(i).getString("departure"));
                            yueYouEntity.setDeparture_date(array.getJSONObject(i).getString("departure_date"));
                            yueYouEntity.setDestination(array.getJSONObject(i).getString("destination"));
                            yueYouEntity.setEntry_amount(array.getJSONObject(i).getString("entry_amount"));
                            yueYouEntity.setDistance(array.getJSONObject(i).getString("distance"));
                            yueYouEntity.setRendezvous_id(array.getJSONObject(i).getString("rendezvous_id"));
                            yueYouEntity.setMember_age(array.getJSONObject(i).getString("member_age"));
                            yueYouEntity.setMember_id(array.getJSONObject(i).getString("member_id"));
                            yueYouEntity.setMember_level(array.getJSONObject(i).getString("member_level"));
                            yueYouEntity.setMember_nickname(array.getJSONObject(i).getString("member_nickname"));
                            yueYouEntity.setMember_pic(array.getJSONObject(i).getString("member_pic"));
                            yueYouEntity.setMember_property(array.getJSONObject(i).getString("member_property"));
                            yueYouEntity.setMember_sex(array.getJSONObject(i).getString("member_sex"));
                            // Every entity gets its own URL lists, so an empty JSON array gives an
                            // empty list and not null.
                            List<String> thumbnailUrls = new ArrayList<>();
                            List<String> photoUrls = new ArrayList<>();
                            JSONArray photos_thumbnail = array.getJSONObject(i).getJSONArray("photos_thumbnail");
                            if (photos_thumbnail.length() != 0) {
                                for (int j = 0; j < photos_thumbnail.length(); j++) {
                                    thumbnailUrls.add(photos_thumbnail.getString(j));
                                }
                            }
                            yueYouEntity.setPhotos_thumbnail(thumbnailUrls);
                            JSONArray photos = array.getJSONObject(i).getJSONArray("photos");
                            if (photos.length() != 0) {
                                for (int j = 0; j < photos.length(); j++) {
                                    photoUrls.add(photos.getString(j));
                                }
                            }
                            yueYouEntity.setPhotos(photoUrls);
                            products.add(yueYouEntity);
                        }
                    } else {
                        if (page != 0) {
                            ToastUtil.show(mActivity, "没有更多数据");
                        }
                    }
                    // Runs after notifyDataSetChanged so the height helper works from the updated
                    // rows; the catch repeats both steps so a partly parsed page is still shown.
                    mYueYouListAdapter.notifyDataSetChanged();
                    ListScrollUtil.setListViewHeightBasedOnChildren(lv);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYueYouListAdapter.notifyDataSetChanged();
                    ListScrollUtil.setListViewHeightBasedOnChildren(lv);
                }
            }

            @Override
            public void getErrorData(VolleyError error) {
                // Undoes the increment from onPullUpToRefresh, so the failed page is asked for
                // again; for example, a failed page 2 sets index back to 1, and the next pull
                // requests 2.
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
        // Stops ticks from posting pager moves after the view is gone; the timer exists because
        // initView always creates one.
        mTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Also called again from onActivityResult after filtering, which finds the views again, resets
     * the tab to latest, reloads page 0 and replaces the timer.
     */
    private void initView() {
        index = 0;// 重建时回到第一页和“最新”标签
        sortby = "1";
        layout = (LinearLayout) view.findViewById(R.id.layout);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // BOTH lets a pull down reload page 0 and a pull up load the next page.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(this);
        lv = (ListView) view.findViewById(R.id.listView);
        mYueYouListAdapter = new YueYouListAdapter(mActivity, products, wm, "1");
        lv.setAdapter(mYueYouListAdapter);
        // The request is asynchronous, so the next line measures the list with the rows it has at
        // that moment.
        initData(0);
        ListScrollUtil.setListViewHeightBasedOnChildren(lv);

        tabAboveArea = (LinearLayout) view.findViewById(R.id.tabAboveArea);
        width = mActivity.getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽度
        // Keeps the banner area at a 750:386 ratio; for example, a width of 1080 gives
        // 1080*386/750 = 555 pixels high after integer division.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, width * 386 / 750);
        tabAboveArea.setLayoutParams(para);
        mViewPager = (ViewPager) view.findViewById(R.id.carrousel_viewPager);
        mDotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        parentTabArea = (LinearLayout) view.findViewById(R.id.ll_parent_tab_area);
        tabArea = (LinearLayout) view.findViewById(R.id.ll_tab_area);
        suspendArea = (LinearLayout) view.findViewById(R.id.suspend_area);
        // Inflated with no parent, so scY can add it to parentTabArea in place of the tab bar.
        tabPlaceholder = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.tab_empty, null);
        // Registers this fragment through setOnScListener; scY below is the IscY callback.
        new OverscrollHelper2().setOnScListener(this);
        view.findViewById(R.id.tab1).setOnClickListener(this);
        view.findViewById(R.id.tab2).setOnClickListener(this);
        tv_news = (TextView) view.findViewById(R.id.tab_tv);
        tv_news.setText("最新");
        tv_hots = (TextView) view.findViewById(R.id.tab_tv2);
        tv_hots.setText("热门");
        line_news = view.findViewById(R.id.view1);
        line_hots = view.findViewById(R.id.view2);
        setMainTabStyle(0);
        iv_screen = (ImageView) view.findViewById(R.id.iv_screen);
        iv_screen.setOnClickListener(this);

        // When initView runs again, the earlier timer is cancelled first, so only one timer keeps
        // ticking.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // First tick at once, then one every 5000 ms; each tick only posts message 0, so the
        // ViewPager is touched on mHandler's thread.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 5000);

        iv_pub = (ImageView) view.findViewById(R.id.iv_pub);
        iv_pub.setOnClickListener(this);
    }

    @Override
    public void scY(int y) {
        Log.i("------", y + "");
        if (y > (tabAboveArea.getHeight() - 50)) {
            // 下流。
            if (tabArea.getParent() != suspendArea) {
                parentTabArea.removeView(tabArea);
                // The placeholder fills the tab bar's slot in parentTabArea while the bar sits in
                // suspendArea, and it is removed when the bar returns.
                parentTabArea.addView(tabPlaceholder);
                suspendArea.addView(tabArea);
            }
        } else {
            // 上流。
            if (tabArea.getParent() != parentTabArea) {
                suspendArea.removeView(tabArea);
                parentTabArea.addView(tabArea);
                parentTabArea.removeView(tabPlaceholder);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull down always restarts at page 0, and the callback then replaces the rows.
        index = 0;
        initData(index);
        // Ends the refresh indicator right away; the rows arrive later through the callback.
        mPullRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        index++;
        initData(index);
        mPullRefreshScrollView.onRefreshComplete();
    }

    /**
     * Fetches the notices shown in the banner with type "2"; the error callback does nothing, so a
     * failure keeps whatever banner is already set.
     */
    private void initBannerData() {
        Map<String, String> registIdent = new HashMap<String, String>();
        registIdent.put("type", "2");
        VolleyUtils.getInstance().postStringRequest(mActivity, Constants.NOTICE_LIST, registIdent, new ResultCallBack() {

            @Override
            public void getStringData(String json) {
                // Cleared first so a second fetch, as after filtering, replaces the banner items
                // instead of adding to them.
                avdList.clear();
                JSONObject jo;
                try {
                    jo = new JSONObject(json);
                    bannerData(jo);
                    mHandler.sendEmptyMessage(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorData(VolleyError error) {
            }
        });
    }

    /**
     * Each notice's image fills both the list and intro pictures, and its URL fills both the
     * activity and share URLs.
     */
    private void bannerData(JSONObject jo) throws JSONException {
        JSONArray array = jo.getJSONArray("result");
        AvdEntity avd = null;
        if (array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                avd = new AvdEntity();
                avd.setActivityId(array.getJSONObject(i).getString("notice_id"));// 公告id
                avd.setActivityName(array.getJSONObject(i).getString("notice_title"));// 公告名称
                avd.setListPic(array.getJSONObject(i).getString("notice_image"));// 图片
                avd.setIntroPic(array.getJSONObject(i).getString("notice_image"));// 图片
                avd.setActivityURL(array.getJSONObject(i).getString("notice_url"));// URL
                avd.setShareURL(array.getJSONObject(i).getString("notice_url"));// URL
                avdList.add(avd);
            }
            // The pager and its listener are set up only when at least one notice exists, so the
            // modulo in updateIntroAndDot never divides by zero.
            if (avdList.size() != 0) {
                initBanner(avdList);
                setLinstener(avdList);
            }
        }
    }

    /**
     * 初始化图片，小圆点
     *
     * @param avdList
     */
    private void initBanner(final List<AvdEntity> avdList) {

        // Dots are created before updateIntroAndDot runs, because that method enables a dot by its
        // child index.
        initDots(avdList);
        mBannerlAdapter = new BannerlAdapter(avdList, mActivity);
        mViewPager.setAdapter(mBannerlAdapter);
        updateIntroAndDot(avdList);
    }

    /**
     * 设置监听事件
     *
     * @param avdEntitys
     */
    private void setLinstener(final List<AvdEntity> avdEntitys) {
        // avdEntitys is the same avdList object, so the dot count and the modulo stay in step with
        // the adapter's data.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

    private void updateIntroAndDot(final List<AvdEntity> avdEntitys) {
        // Maps the pager position onto a notice index; for example, item 7 with 3 notices gives 7
        // % 3 = 1, so only dot 1 is enabled.
        int curItem = mViewPager.getCurrentItem() % avdEntitys.size();
        for (int x = 0; x < mDotLayout.getChildCount(); x++) {
            // Only the enabled flag changes here; selector_dot draws the enabled and disabled
            // looks.
            mDotLayout.getChildAt(x).setEnabled(x == curItem);
        }
    }

    /**
     * 初始化圆点
     */
    private void initDots(List<AvdEntity> avdEntitys) {
        // Old dots are removed so a refetch does not add a second row of them.
        mDotLayout.removeAllViews();

        for (int x = 0; x < avdEntitys.size(); x++) {
            View view = new View(mActivity);
            // Sizes are raw pixels: with 3 notices the dots are each 20 wide, and the second and
            // third sit 20 pixels after the one before, taking 100 pixels in all.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            if (x != 0) {
                params.leftMargin = 20;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot);
            mDotLayout.addView(view);
        }
    }

    /**
     * A Handler made with no Looper argument is bound to the creating thread's looper, which gives
     * Timer ticks a way back onto that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Moves forward one page per tick; updateIntroAndDot maps larger positions
                    // back onto the notice list with a modulo.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // One Intent is reused, and only the branches that start an activity set its target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tab1:// 最新
                setMainTabStyle(0);
                // Switching tabs restarts paging at page 0 with the new sort order and keeps the
                // current filter strings.
                index = 0;
                sortby = "1";
                initData(0);
                break;
            case R.id.tab2:// 热门
                setMainTabStyle(1);
                index = 0;
                sortby = "2";
                initData(0);
                break;
            case R.id.iv_screen:// 筛选
                intent.setClass(mActivity, YueYouScreenActivity.class);
                // Request code 1 is the one onActivityResult reads the filter values from.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_pub:// 发布约游
                SharedPreferences sp = mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE);
                // An empty or missing token opens login without asking for a result; otherwise the
                // publish screen opens with request code 2.
                if ("".equals(sp.getString("token", ""))) {
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mActivity, YueYouPublicActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 最新、热门默认选中状态
     *
     * @param i
     */
    private void setMainTabStyle(int i) {
        // Any value other than 0 or 1 leaves both tabs unchanged.
        if (i == 0) {
            line_news.setVisibility(View.VISIBLE);
            line_hots.setVisibility(View.GONE);
            tv_news.setTextColor(getResources().getColor(R.color.main_color));
            tv_hots.setTextColor(getResources().getColor(R.color.lightgray));
        } else if (i == 1) {
            tv_news.setTextColor(getResources().getColor(R.color.lightgray));
            tv_hots.setTextColor(getResources().getColor(R.color.main_color));
            line_news.setVisibility(View.GONE);
            line_hots.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // All seven filter strings are replaced together from the returned Intent.
                    city_from = data.getStringExtra("city_from");
                    city_to = data.getStringExtra("city_to");
                    depdate_from = data.getStringExtra("depdate_from");
                    depdate_to = data.getStringExtra("depdate_to");
                    sex = data.getStringExtra("sex");
                    age_from = data.getStringExtra("age_from");
                    age_to = data.getStringExtra("age_to");
                    // initView resets sortby to "1", index to 0 and the tab to latest before it
                    // reloads page 0 with the new filters, and the banner is fetched again.
                    initView();
                    initBannerData();
                }
                break;
            case 2:
                break;
            default:
                break;
        }
    }
}
