/*
 * Binds a list of MemberEntity rows to recycled list item views, showing each member's nickname,
 * round avatar, a property/level badge, age with a sex icon, and either a follow or a followed
 * button. Tapping the avatar opens AuthorInfoActivity with the member's nickname and id. Tapping
 * follow marks the row followed in the shared products list at once, redraws, and then posts the
 * follow request. If that request fails, every row with the same member id is set back to
 * unfollowed and redrawn. Tapping the followed button passes the member id to the hosting
 * FindCompanyListActivity's dialog method.
 */
package com.velvenia.yueyouba.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.home.activity.FindCompanyListActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListAdapter2 extends BaseAdapter {

	/**
	 * Backing rows, held by reference: follow clicks and failed requests change entries in place,
	 * so the caller's list sees the same isFollow changes.
	 */
	private List<MemberEntity> products;
	private Context mContext;

	private DisplayImageOptions roundOptions;
	private WindowManager wm;

	public UserListAdapter2(Context mContext, List<MemberEntity> products,
			WindowManager wm) {
		this.mContext = mContext;
		this.products = products;
		// Avatar display options are built once here and shared by every row, rather than built on
		// each getView call.
		roundOptions = ImageUtils.config(mContext, 135);
		this.wm = wm;

	}

	public int getCount() {
		return products.size();
	}

	public Object getItem(int position) {
		return products.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		// A new row view is inflated and its child views looked up only once; recycled views reuse
		// the ViewHolder stored in their tag.
		if (convertView == null) {

			vh = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_item2, null);

			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			vh.iv_heard = (ImageView) convertView.findViewById(R.id.iv_heard);

			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			vh.iv_member_level = (ImageView) convertView
					.findViewById(R.id.iv_member_level);

			vh.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			
			vh.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			
			vh.iv_all = (ImageView) convertView.findViewById(R.id.iv_all);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_name.setText(products.get(position).getMember_nickname());

		ImageLoader.getInstance().displayImage(products.get(position).getMember_pic(), vh.iv_heard, roundOptions);

		// Listeners are set again on every bind, so a recycled view acts on its current position
		// rather than the one it was first bound to.
		vh.iv_heard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nickname", products.get(position)
						.getMember_nickname());
				intent.putExtra("member_id", products.get(position)
						.getMember_id());
				intent.setClass(mContext, AuthorInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		// Cleared first so a recycled row doesn't keep an earlier badge when this member's
		// property and level match no case, for example property "2" with level "4".
		vh.iv_member_level.setImageDrawable(null);
		// Property "1" has badges for levels 1 to 6, property "2" for levels 1 to 3, and property
		// "3" shows one badge whatever the level.
		if ("1".equals(products.get(position).getMember_property())) {
			if ("1".equals(products.get(position).getMember_level())) {
				vh.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers1);
			} else if ("2".equals(products.get(position).getMember_level())) {
				vh.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers2);
			} else if ("3".equals(products.get(position).getMember_level())) {
				vh.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers3);
			} else if ("4".equals(products.get(position).getMember_level())) {
				vh.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers4);
			} else if ("5".equals(products.get(position).getMember_level())) {
				vh.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers5);
			} else if ("6".equals(products.get(position).getMember_level())) {
				vh.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers6);
			}
		} else if ("2".equals(products.get(position).getMember_property())) {
			if ("1".equals(products.get(position).getMember_level())) {
				vh.iv_member_level.setImageResource(R.drawable.home_icon_show1);
			} else if ("2".equals(products.get(position).getMember_level())) {
				vh.iv_member_level.setImageResource(R.drawable.home_icon_show2);
			} else if ("3".equals(products.get(position).getMember_level())) {
				vh.iv_member_level.setImageResource(R.drawable.home_icon_show3);
			}
		} else if ("3".equals(products.get(position).getMember_property())) {
			vh.iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
		}

		vh.tv_sex.setText(products.get(position).getMember_age());
		if ("1".equals(products.get(position).getMember_sex())) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.home_icon_male);
			// setCompoundDrawables draws the drawable at its current bounds, so the bounds must be
			// set to the icon's size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			vh.tv_sex.setCompoundDrawables(drawable, null, null, null);
			vh.tv_sex.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shap_bg_men));
		} else if ("2".equals(products.get(position).getMember_sex())) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.home_icon_woman);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			vh.tv_sex.setCompoundDrawables(drawable, null, null, null);
			vh.tv_sex.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shap_bg_wmen));
		}
		
		// A value of "0" shows the follow button and "1" the followed button, so only one of the
		// two is visible for those values.
		if ("0".equals(products.get(position).getIsFollow())) {
			vh.iv_add.setVisibility(View.VISIBLE);
			vh.iv_all.setVisibility(View.GONE);
		} else if ("1".equals(products.get(position).getIsFollow())) {
			vh.iv_add.setVisibility(View.GONE);
			vh.iv_all.setVisibility(View.VISIBLE);
		}
		
		vh.iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row is marked followed before the request is sent, so the button swaps at
				// once; follow() undoes this if the request fails.
				products.get(
						position)
						.setIsFollow("1");
				notifyDataSetChanged();
				follow(products.get(
						position)
						.getMember_id());
			}
		});
		// The adapter's context must be a FindCompanyListActivity, because this click casts it in
		// order to call dialog with the member id.
		vh.iv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FindCompanyListActivity) mContext).dialog(products.get(position).getMember_id());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		ImageView iv_heard;
		TextView tv_time;
		ImageView iv_member_level;
		TextView tv_sex;
		ImageView iv_add;
		ImageView iv_all;
	}
	
	/**
	 * Posts a follow for memberId to Constants.CARE_PUT with the login token from the "Login"
	 * preferences, or an empty string if none is stored. Only the error path changes state. It
	 * matches rows by member id rather than by position, because the position captured at click
	 * time may no longer point to the same member when the callback runs.
	 */
	private void follow(final String memberId) {
		SharedPreferences share = mContext.getSharedPreferences("Login",
				Context.MODE_PRIVATE);
		String token = share.getString("token", "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("member_id", memberId);
		params.put("token", token);

		VolleyUtils.getInstance().postJson(mContext,Constants.CARE_PUT, params, new ResultCallBack() {

			@Override
			public void getStringData(String str) {
				try {
					JSONObject json = new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void getErrorData(VolleyError error) {
				//关注没有记下：恢复关注按钮
				for (MemberEntity member : products) {
					if (memberId.equals(member.getMember_id())) {
						member.setIsFollow("0");
					}
				}
				notifyDataSetChanged();
			}
		});

	}
}
