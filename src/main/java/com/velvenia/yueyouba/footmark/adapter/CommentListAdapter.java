/*
 * Binds a list of Comment items to rows of the comment_item layout. Each row shows the commenter's
 * avatar, nickname, level badge, age with a sex badge, relative time, an optional reply prefix and
 * the comment text. getView reuses rows through a ViewHolder kept in the view tag, so each field
 * that varies between comments is rebound on every call. Tapping an avatar opens
 * AuthorInfoActivity for that commenter.
 */
package com.velvenia.yueyouba.footmark.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.footmark.bean.Comment;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Avatar display options, built once from ImageUtils.config with 135 and reused for every row.
     */
    private DisplayImageOptions roundOptions;
    /**
     * The caller's list is used directly, so rows reflect its changes after notifyDataSetChanged.
     */
    private List<Comment> products;

    public CommentListAdapter(Context context, List<Comment> products) {
        this.mContext = context;
        this.products = products;
        roundOptions = ImageUtils.config(context, 135);}

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int id) {
        return products.get(id);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means there is no recycled row, so a new one is inflated and its child views
        // are looked up once and cached in the tag; otherwise the cached holder is reused.
        if(view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.iv_heard = (ImageView) view.findViewById(R.id.iv_heard);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.iv_member_level = (ImageView) view.findViewById(R.id.iv_member_level);
            viewHolder.tv_sex = (TextView) view.findViewById(R.id.tv_sex);
            viewHolder.tv_huifu = (TextView) view.findViewById(R.id.tv_huifu);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.tv_name.setText(products.get(position).getMember_nickname());
        ImageLoader.getInstance().displayImage(products.get(position).getMember_pic(), viewHolder.iv_heard, roundOptions);
        // A new listener is set on every bind and captures this position, so a recycled row opens
        // the author of the comment it currently shows.
        viewHolder.iv_heard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("nickname", products.get(position).getMember_nickname());
                intent.putExtra("member_id", products.get(position).getMember_id());
                intent.setClass(mContext, AuthorInfoActivity.class);
                mContext.startActivity(intent);
            }
        });
        // Cleared first because a recycled row may still hold the previous comment's badge, and
        // combinations with no match, e.g. property "2" at level 4, set no image.
        viewHolder.iv_member_level.setImageDrawable(null);
        // Property "1" maps levels 1 to 6 to traveler badges, "2" maps levels 1 to 3 to show
        // badges, and "3" uses one badge whatever the level.
        if ("1".equals(products.get(position).getMember_property())) {//旅行家
            if ("1".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_travelers1);
            } else if ("2".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_travelers2);
            } else if ("3".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_travelers3);
            } else if ("4".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_travelers4);
            } else if ("5".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_travelers5);
            } else if ("6".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_travelers6);
            }
        } else if ("2".equals(products.get(position).getMember_property())) {//秀家
            if ("1".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_show1);
            } else if ("2".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_show2);
            } else if ("3".equals(products.get(position).getMember_level())) {
                viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_show3);
            }
        } else if ("3".equals(products.get(position).getMember_property())) {//精灵俱乐部员
            viewHolder.iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
        }


        viewHolder.tv_sex.setText(products.get(position).getMember_age());
        if ("1".equals(products.get(position).getMember_sex())) {//男
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_icon_male);
            // Bounds are set to the drawable's minimum size because setCompoundDrawables draws it
            // at its set bounds; sex values other than "1" and "2" change neither icon nor
            // background.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_sex.setCompoundDrawables(drawable, null, null, null);//只放左边
            viewHolder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_men));
        } else if ("2".equals(products.get(position).getMember_sex())) {//女
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_icon_woman);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_sex.setCompoundDrawables(drawable, null, null, null);//只放左边
            viewHolder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_wmen));
        }

        // Displays the gap between the current time and the comment time, as computed by
        // DateUtils.dateGap.
        viewHolder.tv_time.setText(DateUtils.dateGap(DateUtils.getCurrentTime(), products.get(position).getComment_time()));
        // An empty reply head hides the prefix; otherwise the prefix is shown followed by a
        // full-width colon before the content.
        if("".equals(products.get(position).getReplay_head())){
            viewHolder.tv_huifu.setVisibility(View.GONE);
        }else{
            viewHolder.tv_huifu.setVisibility(View.VISIBLE);
            viewHolder.tv_huifu.setText(products.get(position).getReplay_head()+"：");
        }
        viewHolder.tv_content.setText(products.get(position).getContent());
        return view;
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the id, so an id follows the position rather than the
        // comment.
        return id;
    }

    class ViewHolder {
        TextView tv_name, tv_time, tv_sex, tv_huifu, tv_content;
        ImageView iv_heard, iv_member_level;
    }

}
