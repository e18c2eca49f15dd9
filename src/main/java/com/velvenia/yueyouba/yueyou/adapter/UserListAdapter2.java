/*
 * Binds a list of MemberEntity records to list rows built from the user_item layout, reusing
 * recycled rows through a ViewHolder kept in each row's tag. Each bind sets the nickname, loads
 * the avatar with rounded options created once in the constructor, and picks a level badge from
 * the member's property and level codes. It also shows the age with a sex-specific icon and
 * background, and shows or hides the formatted signup date. Tapping the avatar starts
 * AuthorInfoActivity with the member's nickname and id.
 */
package com.velvenia.yueyouba.yueyou.adapter;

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
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 月友用户列表
 */

public class UserListAdapter2 extends BaseAdapter {
    private List<MemberEntity> members;
    private Context mContext;
    private DisplayImageOptions roundOptions;
    private WindowManager wm;

    public UserListAdapter2(Context mContext, List<MemberEntity> members, WindowManager wm) {
        this.mContext = mContext;
        this.members = members;
        // These avatar options are built once and reused for every row rather than per bind.
        roundOptions = ImageUtils.config(this.mContext, 135);
        this.wm = wm;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list changes
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookups happen only for a fresh row; a recycled row brings its holder
        // back from the tag, so anything not set again below keeps the value from the member it
        // showed before.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_heard = (ImageView) convertView.findViewById(R.id.iv_heard);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_member_level = (ImageView) convertView.findViewById(R.id.iv_member_level);
            holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(members.get(position).getMember_nickname());
        ImageLoader.getInstance().displayImage(members.get(position).getMember_pic(), holder.iv_heard, roundOptions);
        // A new listener is attached on every bind and captures the final position, so a recycled
        // row opens the member it currently shows.
        holder.iv_heard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("nickname", members.get(position).getMember_nickname());
                intent.putExtra("member_id", members.get(position).getMember_id());
                intent.setClass(mContext, AuthorInfoActivity.class);
                mContext.startActivity(intent);
            }
        });
            // Property "1" picks among six traveler badges, "2" among three show badges, and "3"
            // uses a single badge whatever the level; for example property "2" with level "3"
            // gives home_icon_show3. A combination with no matching branch, such as property "2"
            // with level "4", leaves the badge image untouched.
            if ("1".equals(members.get(position).getMember_property())) {
                if ("1".equals(members.get(position).getMember_level())) {
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers1);
                } else if ("2".equals(members.get(position).getMember_level())) {
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers2);
                } else if ("3".equals(members.get(position).getMember_level())) {
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers3);
                } else if ("4".equals(members.get(position).getMember_level())){
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers4);
                }else if ("5".equals(members.get(position).getMember_level())){
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers5);
                }else if ("6".equals(members.get(position).getMember_level())){
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers6);
                }
            } else if ("2".equals(members.get(position).getMember_property())) {
                if ("1".equals(members.get(position).getMember_level())) {
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_show1);
                } else if ("2".equals(members.get(position).getMember_level())) {
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_show2);
                } else if ("3".equals(members.get(position).getMember_level())) {
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_show3);
                }
            } else if ("3".equals(members.get(position).getMember_property())) {
                    holder.iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
                }
        // This view holds the age text; the sex code below only adds the left icon and the
        // background.
        holder.tv_sex.setText(members.get(position).getMember_age());
        if ("1".equals(members.get(position).getMember_sex())) {
            /** 设置显示文字的drawableleft */
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_icon_male);
            // / 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The sex codes "1" and "2" each set their own icon and background; any other code
            // leaves both as they were.
            holder.tv_sex.setCompoundDrawables(drawable, null, null, null);
            holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_men));
        } else if ("2".equals(members.get(position).getMember_sex())) {
            /** 设置显示文字的drawableleft */
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_icon_woman);
            // / 这一步必须要做,否则不会显示./
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_sex.setCompoundDrawables(drawable, null, null, null);
            holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_wmen));
        }

        // An empty signup date hides the time view with GONE so it takes no space; otherwise the
        // date string is formatted by DateUtils.dateToStr1.
        if(!"".equals(members.get(position).getSignup_date())){
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(DateUtils.dateToStr1(members.get(position).getSignup_date()));
        }else {
            holder.tv_time.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the five child views of a row so findViewById runs only when the row is first
     * inflated.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        ImageView iv_heard;
        ImageView iv_member_level;
        TextView tv_sex;
    }
}
