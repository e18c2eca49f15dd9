/*
 * Binds a ranking of MemberEntity rows to rank_item views, showing nickname, avatar, consumable
 * coin text and a rank marker. Row order is the rank, so the caller must supply the list already
 * sorted. Tapping an avatar opens AuthorInfoActivity for that member. Rows are reused through
 * ViewHolder tags.
 */
package com.velvenia.yueyouba.home.adapter;

import android.content.Context;
import android.content.Intent;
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

/**
 * 排行榜列表适配器
 */
public class RankListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list, read directly here. Any change to it needs notifyDataSetChanged from its
     * owner.
     */
    private List<MemberEntity> products;
    private DisplayImageOptions roundOptions;
    private WindowManager wm;

    public RankListAdapter(Context context, List<MemberEntity> products, WindowManager wm) {
        this.mContext = context;
        this.products = products;

        // Avatar display options from ImageUtils.config, built once and reused for every row.
        roundOptions = ImageUtils.config(context, 135);
        this.wm = wm;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; rows carry no stable id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row inflates rank_item and caches its views in the tag, while a reused row takes
        // them back from the tag. That reuse is why every field below is set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.rank_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_heard = (ImageView) convertView.findViewById(R.id.iv_heard);
            holder.tv_consumable_coin = (TextView) convertView.findViewById(R.id.tv_consumable_coin);
            holder.iv_rank_num = (ImageView) convertView.findViewById(R.id.iv_rank_num);
            holder.tv_rank_num = (TextView) convertView.findViewById(R.id.tv_rank_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(products.get(position).getMember_nickname());
        // 显示图片的配置
        ImageLoader.getInstance().displayImage(products.get(position).getMember_pic(), holder.iv_heard,
                roundOptions);
        // The listener is set again on each bind, so a reused row opens the member now at this
        // position and not the one it showed before.
        holder.iv_heard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("nickname", products.get(position).getMember_nickname());
                intent.putExtra("member_id", products.get(position).getMember_id());
                intent.setClass(mContext, AuthorInfoActivity.class);
                mContext.startActivity(intent);
            }
        });


        // 前三名显示名次图标，其余显示名次数字
        if (position == 0) {
            holder.iv_rank_num.setVisibility(View.VISIBLE);
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.rank1);
        } else if (position == 1) {
            holder.iv_rank_num.setVisibility(View.VISIBLE);
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.rank2);
        } else if (position == 2) {
            holder.iv_rank_num.setVisibility(View.VISIBLE);
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.rank3);
        } else {
            holder.iv_rank_num.setVisibility(View.GONE);
            holder.tv_rank_num.setVisibility(View.VISIBLE);
            // The numbers are added first and then turned into text, so position 9 gives "10".
            holder.tv_rank_num.setText(position + 1 + "");
        }
        holder.tv_consumable_coin.setText(products.get(position).getConsumable_coin());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_heard, iv_member_level, iv_add, iv_rank_num;
        ImageView iv_all;
        TextView tv_rank_num;
        TextView tv_name;
        TextView tv_sex;
        TextView tv_time;
        TextView tv_consumable_coin;
    }

}
