/*
 * Hosts a two-tab pager, with the "最新" page first and the "热门" page second, whose child fragments
 * both receive one argument Bundle holding seven filter strings plus the stored longitude and
 * latitude. Tapping a tab header or swiping keeps the header highlight, the pager and currentItem
 * in step. The screen icon opens a filter activity, and its result replaces the stored filters.
 * The publish icon opens a publish activity only when a login token is saved, and otherwise opens
 * the login screen. Either successful result rebuilds the pager from a fresh Bundle.
 */
package com.velvenia.yueyouba.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.yueyou.activity.YueYouPublicActivity;
import com.velvenia.yueyouba.yueyou.activity.YueYouScreenActivity;
import com.velvenia.yueyouba.home.adapter.DesFragmentStatePagerAdapter;
import com.velvenia.yueyouba.yueyou.fragment.HotsFargment;
import com.velvenia.yueyouba.yueyou.fragment.NewsFragment;

public class YueYouFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Index of the selected page, 0 or 1; it outlives pager rebuilds, so initView reopens on the
     * tab the user last had.
     */
    private int currentItem = 0;

    private NewsFragment mNewsFragment;
    private HotsFargment mHotsFargment;

    private ViewPager mViewPager;
    private DesFragmentStatePagerAdapter mAdapter;

    private ImageView iv_pub, iv_screen;

    private View line_news, line_hots;
    private TextView tv_news, tv_hots;

    private Activity mActivity;
    private WindowManager wm;

    /**
     * Last filters returned by the screen activity; they start empty and are reused when a publish
     * result rebuilds the pager, so a publish keeps the active filter.
     */
    private String city_from = "";
    private String city_to = "";
    private String depdate_from = "";
    private String depdate_to = "";
    private String sex = "";
    private String age_from = "";
    private String age_to = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wm = mActivity.getWindowManager();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_yue_you, container, false);
        // The first build has no filters: every filter key is an empty string, and the coordinates
        // come from the "location" preferences, defaulting to "" when none are stored.
        Bundle bundle = new Bundle();
        bundle.putString("city_from","");
        bundle.putString("city_to", "");
        bundle.putString("depdate_from","");
        bundle.putString("depdate_to","");
        bundle.putString("sex","");
        bundle.putString("age_from","");
        bundle.putString("age_to","");
        bundle.putString("longitude",mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude",""));
        bundle.putString("latitude",mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude",""));
        initView(bundle);
        return view;
    }

    /**
     * Each call wires the views again and replaces the pager's adapter with a new one holding two
     * new child fragments, so the Bundle passed in becomes the arguments both pages start from. It
     * is called from onCreateView and again after each accepted activity result.
     */
    private void initView(Bundle bundle) {
        view.findViewById(R.id.tab1).setOnClickListener(this);
        view.findViewById(R.id.tab2).setOnClickListener(this);
        tv_news = (TextView) view.findViewById(R.id.tab_tv);
        tv_news.setText("最新");
        tv_hots = (TextView) view.findViewById(R.id.tab_tv2);
        tv_hots.setText("热门");
        line_news = view.findViewById(R.id.view1);
        line_hots = view.findViewById(R.id.view2);
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // host activity.
        FragmentManager manager = getChildFragmentManager();
        mAdapter = new DesFragmentStatePagerAdapter(manager);

        mNewsFragment = new NewsFragment();
        mNewsFragment.setArguments(bundle);
        mHotsFargment = new HotsFargment();
        mHotsFargment.setArguments(bundle);
        // The order of adding fixes the positions: news is page 0 and hots is page 1, matching the
        // tab1/tab2 ids and the two indices setMainTabStyle handles.
        mAdapter.addFragment(mNewsFragment, "news");
        mAdapter.addFragment(mHotsFargment, "hots");

        mViewPager = (ViewPager) view.findViewById(R.id.scenicSpotPager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentItem);
        setMainTabStyle(currentItem);
        // A limit of 2 covers both pages, so neither is destroyed when it goes off screen.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentItem too, so a later rebuild returns to the page the user
                // swiped to.
                currentItem = position;
                setMainTabStyle(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        iv_pub = (ImageView) view.findViewById(R.id.iv_pub);
        iv_pub.setOnClickListener(this);
        iv_screen = (ImageView) view.findViewById(R.id.iv_screen);
        iv_screen.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch; only the chosen branch sets its target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tab1:
                setMainTabStyle(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                setMainTabStyle(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.iv_screen:
                intent.setClass(mActivity, YueYouScreenActivity.class);
                // Request code 1 is the one onActivityResult matches to read the new filters.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_pub:
                // A non-empty "token" in the "Login" preferences counts as logged in; without it
                // the login screen opens and no result is expected.
                if (!"".equals(mActivity.getSharedPreferences("Login",Context.MODE_PRIVATE).getString("token",""))) {
                    intent.setClass(mActivity, YueYouPublicActivity.class);
                    startActivityForResult(intent,2);
                } else {
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Gives the chosen tab its underline and the main colour and turns the other tab grey; any
     * index other than 0 or 1 changes nothing.
     */
    private void setMainTabStyle(int index) {
        if (index == 0) {
            line_news.setVisibility(View.VISIBLE);
            line_hots.setVisibility(View.GONE);
            tv_news.setTextColor(getResources().getColor(R.color.main_color));
            tv_hots.setTextColor(getResources().getColor(R.color.lightgray));
        } else if (index == 1) {
            tv_news.setTextColor(getResources().getColor(R.color.lightgray));
            tv_hots.setTextColor(getResources().getColor(R.color.main_color));
            line_news.setVisibility(View.GONE);
            line_hots.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, and any result that is not RESULT_OK, leave the pager
        // as it is.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // getStringExtra yields null for a missing extra, and that null is stored in
                    // the field and passed on in the Bundle.
                    city_from = data.getStringExtra("city_from");
                    city_to = data.getStringExtra("city_to");
                    depdate_from = data.getStringExtra("depdate_from");
                    depdate_to = data.getStringExtra("depdate_to");
                    sex = data.getStringExtra("sex");
                    age_from = data.getStringExtra("age_from");
                    age_to = data.getStringExtra("age_to");
                    Bundle bundle = new Bundle();
                    bundle.putString("city_from", city_from);
                    bundle.putString("city_to", city_to);
                    bundle.putString("depdate_from", depdate_from);
                    bundle.putString("depdate_to", depdate_to);
                    bundle.putString("sex", sex);
                    bundle.putString("age_from", age_from);
                    bundle.putString("age_to", age_to);
                    bundle.putString("longitude",mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude",""));
                    bundle.putString("latitude",mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude",""));
                    initView(bundle);
                }
                break;
            case 2:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // A successful publish rebuilds the pages with the filters kept from the last
                // screen result, so the new pages start from the same criteria as before.
                Bundle bundle = new Bundle();
                bundle.putString("city_from", city_from);
                bundle.putString("city_to", city_to);
                bundle.putString("depdate_from", depdate_from);
                bundle.putString("depdate_to", depdate_to);
                bundle.putString("sex", sex);
                bundle.putString("age_from", age_from);
                bundle.putString("age_to", age_to);
                bundle.putString("longitude",mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("longitude",""));
                bundle.putString("latitude",mActivity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("latitude",""));
                initView(bundle);
                break;
        }

    }
}
