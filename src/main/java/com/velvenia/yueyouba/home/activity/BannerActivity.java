/*
 * Shows the recommended members as full-screen swipeable cards, each one a ComFragment. initData
 * posts the stored login token and turns each entry of the "result" array into a SuggestEntity. It
 * wraps each entity in a fragment that carries it under "suggest", and only then sets the adapter,
 * so an empty result leaves the pager with no adapter. A touch listener allows swiping forward
 * only and closes the screen after a long enough leftward swipe on the last card, while the back
 * key is swallowed.
 */
package com.velvenia.yueyouba.home.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.home.ComFragment;
import com.velvenia.yueyouba.home.adapter.DesFragmentStatePagerAdapter;
import com.velvenia.yueyouba.home.bean.SuggestEntity;
import com.velvenia.yueyouba.home.effect.DepthPageTransformer;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerActivity extends BaseActivity{
	private ViewPager mViewPager;
	private DesFragmentStatePagerAdapter mAdapter;
	/**
	 * Filled by the response callback in the same order as the pages; its size marks the last page
	 * for the swipe-to-close check.
	 */
	private List<SuggestEntity> suggests;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner);
		// The request is sent here, before mAdapter and suggests are assigned below; the callback
		// uses those fields when the response arrives.
		initData();
		
		FragmentManager manager = getSupportFragmentManager();
		 // viewpager
        mViewPager = (ViewPager) findViewById(R.id.scenicSpotPager);
        mAdapter = new DesFragmentStatePagerAdapter(manager);
        suggests = new ArrayList<SuggestEntity>();
        mViewPager.setOnTouchListener(new OnTouchListener() {
        	// Down and up points of the current gesture, kept across its events.
        	float startY;
        	float endY;
        	float startX;
        	float endX;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						beforeX = event.getX();
						startX = event.getX();
						startY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Returning true for a rightward step (x grew since the last event)
						// consumes it, so the pager never sees a move back to an earlier card;
						// beforeX advances only on leftward or still steps.
						if(event.getX() - beforeX > 0){
							return true;
						}
						beforeX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						endX = event.getX();
						endY = event.getY();
						WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
						Point outSize = new Point();
						wm.getDefaultDisplay().getSize(outSize);
						int width = outSize.x;
						// Closing needs both the last page and a leftward swipe of at least a
						// quarter of the screen width. For example, on a 1080-pixel-wide screen a
						// swipe from x 900 to 600 covers 300, which is at least 270, so the
						// activity finishes with the fade-out animation.
						if(mViewPager.getCurrentItem() == suggests.size()-1 && startX - endX > 0){
							if(startX - endX >= width/4){
								finish();
								overridePendingTransition(R.anim.alpha_out, 0);
							}
						}
						break;
				}
				return false;
			}
		});
        mViewPager.setPageTransformer(true,new DepthPageTransformer());
	}
	
	private void initData(){
		SharedPreferences share = getSharedPreferences("Login",Context.MODE_PRIVATE);
		/*从shared获取token*/
		String token = share.getString("token", "");
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.USER_MEMBERRECOMMEND, map, new ResultCallBack() {
			
			@Override
			public void getStringData(String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					JSONArray array = object.getJSONArray("result");
					// An empty array builds nothing, and the adapter is never set.
					if(array.length() != 0){
						for(int i = 0;i<array.length();i++){
							SuggestEntity suggest = new SuggestEntity();
							// Every listed key must exist in each entry; getString throws on a
							// missing one, and the catch below stops parsing before any fragment
							// is made or the adapter is set.
							suggest.setConsumable_coin(array.getJSONObject(i).getString("consumable_coin"));
							suggest.setMember_age(array.getJSONObject(i).getString("member_age"));
							suggest.setMember_constellation(array.getJSONObject(i).getString("member_constellation"));
							suggest.setMember_id(array.getJSONObject(i).getString("member_id"));
							suggest.setMember_level(array.getJSONObject(i).getString("member_level"));
							suggest.setMember_nickname(array.getJSONObject(i).getString("member_nickname"));
							suggest.setMember_sex(array.getJSONObject(i).getString("member_sex"));
							suggest.setShow_pic(array.getJSONObject(i).getString("show_pic"));
							suggest.setMember_property(array.getJSONObject(i).getString("member_property"));
							suggests.add(suggest);
						}
						for (int i = 0; i < suggests.size(); ++i) {
							ComFragment fragment = new ComFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("suggest", suggests.get(i));
							fragment.setArguments(bundle);
							// Every page is added with the same title string "i".
							mAdapter.addFragment(fragment,"i");
						}
						// Setting the adapter only after all fragments are added makes the pager
						// show the full list at once.
						mViewPager.setAdapter(mAdapter);
					}
					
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
	 * Last x seen during a drag; the touch listener uses it to detect rightward steps.
	 */
	private float beforeX;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed and do nothing, so the swipe past the last card is how this
		// screen finishes itself.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
