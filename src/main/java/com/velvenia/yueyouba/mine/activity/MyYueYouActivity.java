/*
 * Shows two swipeable pages of the user's trips, released ones and signed-up ones, and keeps the
 * tab headers' underline and text colour in step with the page shown. The header's right buttons
 * switch a delete mode on and off. Each switch changes isDelete and calls initView again, which
 * builds new fragments and a new adapter and passes the flag to the released-trips fragment. A
 * YueYouDelete event posted on EventBus leaves delete mode the same way. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package com.velvenia.yueyouba.mine.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.mine.fragment.MyReleaseYueYouFragment;
import com.velvenia.yueyouba.mine.fragment.MySignUpYueYouFragment;
import com.velvenia.yueyouba.home.adapter.DesFragmentStatePagerAdapter;
import com.velvenia.yueyouba.yueyou.bean.YueYouDelete;

public class MyYueYouActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_release, tv_sign_up;
	private View view1, view2;
	private DesFragmentStatePagerAdapter mAdapter;
	private ViewPager mViewPager;
	private MyReleaseYueYouFragment mMyReleaseYueYouFragment;
	private MySignUpYueYouFragment mMySignUpYueYouFragment;
	/**
	 * Index of the page shown, set by the page listener and read by initView, so a rebuild reopens
	 * the same tab.
	 */
	private int currentItem = 0;
	private RelativeLayout rl_right,rl_right1;
	/**
	 * Read only when initView builds the released fragment's arguments, so a new value takes
	 * effect only after initView runs again.
	 */
	private boolean isDelete = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_yue_you);
		EventBus.getDefault().register(this);
		initView();
	}
	
	/**
	 * EventBus calls this on the main thread for each posted YueYouDelete, because of the method
	 * name, and rebuilds the pages in normal mode.
	 */
	public void onEventMainThread(YueYouDelete event){
		rl_right.setVisibility(View.VISIBLE);
		rl_right1.setVisibility(View.GONE);
		isDelete = false;
		initView();
	}
	
	/**
	 * Runs at creation and again on each mode switch. Each run looks up the views again, resets
	 * their listeners and swaps in a new adapter.
	 */
	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText("我的约游");
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		rl_right.setOnClickListener(this);
		rl_right1 = (RelativeLayout) findViewById(R.id.rl_right1);
		rl_right1.setOnClickListener(this);
		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		
		tv_release = (TextView) findViewById(R.id.tab_tv);
		tv_release.setText("已发布");
		tv_sign_up = (TextView) findViewById(R.id.tab_tv2);
		tv_sign_up.setText("已报名");
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		
		FragmentManager fm = getSupportFragmentManager();
		mAdapter = new DesFragmentStatePagerAdapter(fm);
		Bundle args = new Bundle();
		// Only the released fragment gets arguments; the signed-up fragment is created without
		// any.
		args.putBoolean("isDelete", isDelete);
		mMyReleaseYueYouFragment = new MyReleaseYueYouFragment();
		mMyReleaseYueYouFragment.setArguments(args);
		mMySignUpYueYouFragment = new MySignUpYueYouFragment();
		mAdapter.addFragment(mMyReleaseYueYouFragment, "hots");
		mAdapter.addFragment(mMySignUpYueYouFragment, "news");
		mViewPager = (ViewPager) findViewById(R.id.scenicSpotPager);
		mViewPager.setAdapter(mAdapter);
		// If the user was on the signed-up tab (index 1) when toggling delete mode, the rebuilt
		// pager opens at index 1 and the header is styled to match.
		mViewPager.setCurrentItem(currentItem);
		setMainTabStyle(currentItem);
		// With only two pages, a limit of 2 keeps both fragments alive while swiping.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				setMainTabStyle(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_right:
			rl_right.setVisibility(View.GONE);
			rl_right1.setVisibility(View.VISIBLE);
			isDelete = true;
			initView();
			break;
		case R.id.rl_right1:
			rl_right.setVisibility(View.VISIBLE);
			rl_right1.setVisibility(View.GONE);
			isDelete = false;
			initView();
			break;
		case R.id.tab1:
			// The header is styled at once. setCurrentItem also triggers onPageSelected when the
			// page changes, which stores the index.
			setMainTabStyle(0);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tab2:
			setMainTabStyle(1);
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any position other than 0 or 1 leaves the header styles as they are.
	 */
	private void setMainTabStyle(int position) {
		if (position == 0) {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			tv_release.setTextColor(getResources().getColor(R.color.main_color));
			tv_sign_up.setTextColor(getResources().getColor(R.color.lightgray));
		} else if (position == 1) {
			tv_release.setTextColor(getResources().getColor(R.color.lightgray));
			tv_sign_up.setTextColor(getResources().getColor(R.color.main_color));
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
		}
	}
	
}
