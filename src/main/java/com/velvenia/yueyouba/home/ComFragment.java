/*
 * Shows one recommended member as a card and lets the user follow or unfollow that member. The
 * member arrives as a serialized SuggestEntity under the "suggest" argument and is read in
 * onCreate. onCreateView then binds its nickname, constellation, age, sex and photo, and maps its
 * property and level codes to a badge. The two image buttons call follow and cancelFollow, which
 * post the member id with the stored login token and, when the server answers status "0", swap
 * which button is visible. The activity kept from onAttach supplies the preferences and image
 * options these steps use.
 */
package com.velvenia.yueyouba.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.home.bean.SuggestEntity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ComFragment extends Fragment {
	/**
	 * Held from onAttach so the image loader and both requests can reach a Context; they rely on
	 * the fragment being attached before they run.
	 */
	private Activity mActivity;
	/**
	 * The member this card shows; every view binding and both requests read from it.
	 */
	private SuggestEntity suggestEntity;
	private View view;
	private ImageView iv_com;
	/**
	 * Follow button; after a successful request it is shown or hidden opposite iv_suggest_cancle.
	 */
	private ImageView iv_suggest;
	/**
	 * Unfollow button; the pair acts as a toggle whose starting state comes from the layout, not
	 * from the entity.
	 */
	private ImageView iv_suggest_cancle;
	/*姓名*/
	private TextView tv_name;
	/*星座*/
	private TextView tv_constellation;
	/*性别*/
	private TextView tv_sex;
	/*等级*/
	private ImageView iv_member_level;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();//从activity传过来的Bundle
		// The key must match the one the caller uses with putSerializable, and the entity must be
		// set here because onCreateView reads it for every view.
		suggestEntity = (SuggestEntity) bundle.getSerializable("suggest");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_com, container,false);
		iv_com = (ImageView) view.findViewById(R.id.iv_com);
		iv_suggest = (ImageView) view.findViewById(R.id.iv_suggest);
		iv_suggest_cancle = (ImageView) view.findViewById(R.id.iv_suggest_cancle);
		/*星座*/
		tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
		tv_constellation.setText(suggestEntity.getMember_constellation());
		/*等级图标 分为旅者  秀者  艾奇俊*/
		iv_member_level = (ImageView) view.findViewById(R.id.iv_member_level);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(suggestEntity.getMember_nickname());
		/*判断当前属性*/
		if("1".equals(suggestEntity.getMember_property())){
			/*判断当前会员等级  旅者一 - 六*/
			if("1".equals(suggestEntity.getMember_level())){
				// Property "1" covers six levels and "2" covers three levels; for example property
				// "2" with level "3" picks home_icon_show3. An unlisted property, or a level
				// outside its range such as "2" with "4", sets no image and leaves whatever the
				// layout provides.
				iv_member_level.setImageResource(R.drawable.home_icon_travelers1);
			}else if("2".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_travelers2);
			}else if("3".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_travelers3);
			}else if("4".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_travelers4);
			}else if("5".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_travelers5);
			}else if("6".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_travelers6);
			}
		}else if("2".equals(suggestEntity.getMember_property())){
			/*判断当前会员等级  秀者一-三*/
			if("1".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_show1);
			}else if("2".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_show2);
			}else if("3".equals(suggestEntity.getMember_level())){
				iv_member_level.setImageResource(R.drawable.home_icon_show3);
			}
		}else if("3".equals(suggestEntity.getMember_property())){
			// Property "3" ignores member_level and always gets this single badge.
			iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
		}
		
		
		/*年龄*/
		tv_sex.setText(suggestEntity.getMember_age());
		/*判断当前的性别*/
		if("1".equals(suggestEntity.getMember_sex())){
			// Sex "1" and "2" each put an icon on the left of the age text and set a matching
			// background; any other value leaves the age text with no icon and an unchanged
			// background.
			Drawable draw = getResources().getDrawable(R.drawable.home_icon_male);//得到drawable对象，即所要插入的图片  
			draw.setBounds(0, 0,draw.getMinimumWidth(),draw.getMinimumHeight());//这一步必须要做,否则不会显示.  
			tv_sex.setCompoundDrawables(draw,null,null,null);//画在左边 
			tv_sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.shap_bg_men));
		}else if("2".equals(suggestEntity.getMember_sex())){
			Drawable draw = getResources().getDrawable(R.drawable.home_icon_woman);//得到drawable对象，即所要插入的图片  
			draw.setBounds(0, 0,draw.getMinimumWidth(),draw.getMinimumHeight());//这一步必须要做,否则不会显示.  
			tv_sex.setCompoundDrawables(draw,null,null,null);//画在左边 
			tv_sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.shap_bg_wmen));
		}
		
		// The photo loads into iv_com asynchronously, with options built by ImageUtils.config from
		// the activity and 30.
		ImageLoader.getInstance().displayImage(suggestEntity.getShow_pic(), iv_com,ImageUtils.config(mActivity, 30));
		iv_suggest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				follow();
			}
		});
		iv_suggest_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelFollow();
				
			}
		});
		return view;
	}
	
	private void follow(){
		// The token comes from the "Login" preferences; if none was stored an empty string is sent
		// and the server's reply decides the outcome.
		SharedPreferences sp = mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE);
		/*读取保存的token值*/
		String token = sp.getString("token", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("member_id", suggestEntity.getMember_id());
		map.put("token", token);
		VolleyUtils.getInstance().postJson(mActivity, Constants.CARE_PUT, map, new ResultCallBack() {
			
			@Override
			public void getStringData(String result) {
				try {
					/*创建总的json对象*/
					JSONObject object = new JSONObject(result);
					// Only status "0" flips the buttons; any other status, or a reply without
					// resultstatus (caught as JSONException), leaves them as they were.
					if("0".equals(object.getString("resultstatus"))){
						iv_suggest.setVisibility(View.GONE);
						iv_suggest_cancle.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Network failures are ignored, so the follow button simply stays visible.
			@Override
			public void getErrorData(VolleyError volleyError) {
				
			}
		});   
	}

	/**
	 * Mirrors follow but posts to the delete endpoint and, on success, restores the follow button.
	 */
	private void cancelFollow(){
		SharedPreferences sp = mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE);
		/*读取保存的token值*/
		String token = sp.getString("token", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("member_id", suggestEntity.getMember_id());
		map.put("token", token);
		VolleyUtils.getInstance().postJson(mActivity, Constants.CARE_DELETE, map, new ResultCallBack() {
			
			@Override
			public void getStringData(String result) {
				try {
					/*创建总的json对象*/
					JSONObject object = new JSONObject(result);
					// Same success rule as follow: only "0" swaps the buttons back.
					if("0".equals(object.getString("resultstatus"))){
						iv_suggest.setVisibility(View.VISIBLE);
						iv_suggest_cancle.setVisibility(View.GONE);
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
}
