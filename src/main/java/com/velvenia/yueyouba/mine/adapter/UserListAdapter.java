/*
 * Shows MemberEntity rows in user_item, each with a nickname, avatar, member-level icon and
 * gender/age badge. getView reuses rows through a ViewHolder tag and binds everything again,
 * including the avatar click listener, for the current position. Tapping the avatar opens
 * AuthorInfoActivity with the member's nickname and id. The level icon is chosen first by member
 * property and then by level, using the same mapping as the collect list.
 */
package com.velvenia.yueyouba.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*用户列表适配器*/
public class UserListAdapter extends BaseAdapter {
	/**
	 * Read on every bind and inside the avatar click; held by reference, so changes by the caller
	 * appear after the list is refreshed.
	 */
	private List<MemberEntity> members;
	private Context mContext;
	private DisplayImageOptions roundOptions;
	private WindowManager wm;

	public UserListAdapter(Context mContext, List<MemberEntity> members,
			WindowManager wm) {
		this.mContext = mContext;
		this.members = members;
		// Built once with 135 and reused for every avatar.
		roundOptions = ImageUtils.config(this.mContext,135);
		this.wm = wm;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return this.members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when members are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the layout_ attributes on the XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_item, null);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.iv_heard = (ImageView)convertView.findViewById(R.id.iv_heard);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.iv_member_level = (ImageView)convertView.findViewById(R.id.iv_member_level);
			holder.tv_sex = (TextView)convertView.findViewById(R.id.tv_sex);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_name.setText(members.get(position).getMember_nickname());
		ImageLoader.getInstance().displayImage(members.get(position).getMember_pic(), holder.iv_heard, roundOptions);

		// Set again on every bind so that a recycled row opens the member now at this position,
		// not the one it first showed.
		holder.iv_heard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nickname",members.get(position).getMember_nickname());
				intent.putExtra("member_id", members.get(position).getMember_id());
				intent.setClass(mContext,AuthorInfoActivity.class);
				mContext.startActivity(intent);
			}
		});


		//会员等级判断流程:1.先判断会员属性
		//2.其次判断会员等级
		holder.iv_member_level.setImageDrawable(null);
		// Property "1" picks one of six traveller icons by level, "2" one of three show icons, and
		// "3" one icon for any level.
		if("1".equals(members.get(position).getMember_property())){
			if("1".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers1);
			}else if("2".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers2);
			}else if("3".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers3);
			}else if("4".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers4);
			}else if("5".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers5);
			}else if("6".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers6);
			}
		}else if("2".equals(members.get(position).getMember_property())){
			if("1".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_show1);
			}else if("2".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_show2);
			}else if("3".equals(members.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_show3);
			}
		}else if("3".equals(members.get(position).getMember_property())){
			holder.iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
		}

		// The age text is set on every bind, but the icon and background below change only for sex
		// "1" or "2".
		holder.tv_sex.setText(members.get(position).getMember_age());
		if("1".equals(members.get(position).getMember_sex())){
			// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
			// size first; with empty bounds the icon would not show.
			Drawable nav_up=mContext.getResources().getDrawable(R.drawable.home_icon_male);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.tv_sex.setCompoundDrawables(nav_up, null, null, null); 
			holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_men));
		}else if("2".equals(members.get(position).getMember_sex())){
			Drawable nav_up=mContext.getResources().getDrawable(R.drawable.home_icon_woman);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.tv_sex.setCompoundDrawables(nav_up, null, null, null); 
			holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_wmen));
		}



		return convertView;

	}


	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_name;                  //昵称
		ImageView iv_heard;				   //头像
		TextView tv_time;			       //2分钟前发布
		ImageView iv_member_level;         //会员级别
		TextView tv_sex;                   //性别，年龄
	}

}
