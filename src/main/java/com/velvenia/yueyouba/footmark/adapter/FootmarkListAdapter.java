/*
 * Binds a list of footmark entries to rows of the zu_ji_item1 layout, reusing inflated rows
 * through a ViewHolder kept as each row's tag. getView fills a row from the entry at its position:
 * avatar and nickname, a photo grid, counters, content with an optional clickable topic span,
 * relative time, member badge, sex and age, and distance. Each click handler it installs builds an
 * Intent and starts an activity from mContext: the author page, the topic link page, the footmark
 * detail page or the video player, depending on what was tapped and on the entry's type. Because
 * rows are recycled, a value left from an earlier position stays unless getView sets it again; the
 * badge, for example, is cleared before it is chosen.
 */
package com.velvenia.yueyouba.footmark.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.footmark.activity.FootmarkDetailActivity;
import com.velvenia.yueyouba.footmark.activity.VideoViewActivity;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.TextUtils;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.activity.LinkZujiActivtiy;
import com.velvenia.yueyouba.yueyou.adapter.DesInlandAdapter;
import com.velvenia.yueyouba.yueyou.bean.Topic;
import com.velvenia.yueyouba.yueyou.bean.ZujiItemEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 足迹列表适配器
 */
public class FootmarkListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing data read on every getView call; the adapter keeps this reference, so changes the
     * caller makes to the list appear after notifyDataSetChanged.
     */
    private List<ZujiItemEntity> products;
    /**
     * 设置圆角的
     */
    private DisplayImageOptions roundOptions;
    /**
     * Not used here except to be passed on to the photo grid adapters created in getView.
     */
    private WindowManager wm;
    /**
     * Forwarded unchanged as the "type" extra to FootmarkDetailActivity; it is separate from each
     * entry's own getType(), which picks the grid click target.
     */
    private String type;



    public FootmarkListAdapter(Context context, List<ZujiItemEntity> products, WindowManager wm, String type) {
        mContext = context;
        this.products = products;
        // Built once, so every avatar in the list shares the same display options.
        roundOptions = ImageUtils.configRoundHead(context, 135);
        this.wm = wm;
        this.type = type;
    }

    @Override
    public int getCount() {
        // One row per entry, with no cap and no extra rows.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its child views; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root means the layout's own root layout_* attributes are not
            // applied against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zu_ji_item1, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_heard = (ImageView) convertView.findViewById(R.id.iv_heard);
            holder.gv_yueyou = (MyGridView) convertView.findViewById(R.id.gv_yueyou);
            holder.gv_yueyou1 = (MyGridView) convertView.findViewById(R.id.gv_yueyou1);
            holder.tv_liulan = (TextView) convertView.findViewById(R.id.tv_liulan);
            holder.tv_people_count = (TextView) convertView.findViewById(R.id.tv_people_count);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_member_level = (ImageView) convertView.findViewById(R.id.iv_member_level);
            holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            holder.ll_yue_you_item = (LinearLayout) convertView.findViewById(R.id.ll_yue_you_item);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.ll_yueyou = (LinearLayout) convertView.findViewById(R.id.ll_yueyou);
            holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(products.get(position).getMember_nickname());
        String path = products.get(position).getMember_pic();
        ImageLoader.getInstance().displayImage(path, holder.iv_heard, roundOptions);
        // The listener is replaced on each bind, so a recycled avatar opens the author of the
        // current position, passed as the nickname and member_id extras.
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
        // Exactly one thumbnail uses gv_yueyou1 with DesInlandAdapter2; any other count, e.g. 0 or
        // 4, uses gv_yueyou with DesInlandAdapter. Only one of the two grids is visible, and a new
        // adapter is made on each bind.
        List<String> photos = products.get(position).getPhotos_thumbnail();
        if (photos.size() == 1) {
            holder.gv_yueyou1.setVisibility(View.VISIBLE);
            holder.gv_yueyou.setVisibility(View.GONE);
            DesInlandAdapter2 yueYouAdapter = new DesInlandAdapter2(mContext, photos, wm);
            holder.gv_yueyou1.setAdapter(yueYouAdapter);
        } else {
            holder.gv_yueyou1.setVisibility(View.GONE);
            holder.gv_yueyou.setVisibility(View.VISIBLE);
            DesInlandAdapter yueYouAdapter = new DesInlandAdapter(mContext, photos, wm);
            holder.gv_yueyou.setAdapter(yueYouAdapter);
        }
        holder.tv_liulan.setText(products.get(position).getBrowsing_amount());
        holder.tv_people_count.setText(products.get(position).getComment_amount());
        holder.tv_like.setText(products.get(position).getLike_amount());
        holder.tv_location.setText(products.get(position).getCity());
        // Tabs, line feeds and carriage returns are removed, so "a\nb" shows as "ab"; the topic
        // offsets below are found in this stripped text, so they line up with what is displayed.
        String content = products.get(position).getContent().replaceAll("[\\t\\n\\r]", "");
        //如果是话题
        if (TextUtils.containsTopic(content)) {
            Topic topic = TextUtils.getTopicStartEnd(content);
            if (topic != null) {
                // The span does not capture topic; onClick reads it from the clicked view's tag,
                // which is set again on every bind, so a recycled TextView resolves to the topic
                // of the row it now shows.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Topic topic1 = (Topic) widget.getTag();
                        Intent intent = new Intent();
                        intent.setClass(mContext, LinkZujiActivtiy.class);
                        intent.putExtra("content", topic1.getTopicText());
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Drawn without underline and in a fixed blue instead of the default link
                        // style.
                        ds.setUnderlineText(false);
                        //设置颜色
                        ds.setColor(Color.parseColor("#63B8FF"));
                    }
                };
                // 将内容中的话题部分设为可点击
                holder.tv_content.setTag(topic);
                // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it
                // the span would be drawn but would never fire.
                holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableString spannableString = new SpannableString(content);
                // The span covers characters from getStart() up to but not including getEnd(); for
                // example start 0 and end 5 marks the first five characters.
                spannableString.setSpan(clickableSpan, topic.getStart(), topic.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_content.setText(spannableString);
            }
        } else {
            holder.tv_content.setText(content);
        }

        // dateGap is given the current time and the entry's create_time, and its result is shown
        // as is.
        holder.tv_time.setText(DateUtils.dateGap(DateUtils.getCurrentTime(), products.get(position).getCreate_time()));
        // Cleared first so that a recycled row shows no badge when the property and level pair
        // matches none of the cases below.
        holder.iv_member_level.setImageDrawable(null);
        // Property "1" maps levels "1" to "6" to the travelers icons, property "2" maps levels "1"
        // to "3" to the show icons, and property "3" uses a single icon whatever the level;
        // property "2" with level "5" therefore leaves the badge empty.
        if ("1".equals(products.get(position).getMember_property())) {
            if ("1".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers1);
            } else if ("2".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers2);
            } else if ("3".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers3);
            } else if ("4".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers4);
            } else if ("5".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers5);
            } else if ("6".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers6);
            }
        } else if ("2".equals(products.get(position).getMember_property())) {
            if ("1".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_show1);
            } else if ("2".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_show2);
            } else if ("3".equals(products.get(position).getMember_level())) {
                holder.iv_member_level.setImageResource(R.drawable.home_icon_show3);
            }
        } else if ("3".equals(products.get(position).getMember_property())) {
            holder.iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
        }

        // The age is the label's text; the sex only picks the leading icon and the background.
        holder.tv_sex.setText(products.get(position).getMember_age());
        if ("1".equals(products.get(position).getMember_sex())) {

            Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_icon_male);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_sex.setCompoundDrawables(drawable, null, null, null);
            holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_men));
        } else if ("2".equals(products.get(position).getMember_sex())) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.home_icon_woman);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_sex.setCompoundDrawables(drawable, null, null, null);
            holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_wmen));
        }

        // Copied into finals so the anonymous listeners below capture this row's values rather
        // than reading products at click time.
        final String rendezvous_id = products.get(position).getFootmark_id();
        final String url = products.get(position).getVideo();
        // Both grids get a listener that returns false for every call.
        holder.gv_yueyou.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                return false;
            }
        });
        holder.gv_yueyou1.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                return false;
            }
        });

        // The entry's type picks the grid tap target: "0" opens the detail page and "1" plays the
        // video at url. The tapped cell index (the inner position, which hides the row's position)
        // is not used, so every cell of a grid leads to the same place.
        if ("0".equals(products.get(position).getType())) {
            holder.gv_yueyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, FootmarkDetailActivity.class);
                    intent.putExtra("rendezvous_id", rendezvous_id);
                    intent.putExtra("type", type);
                    mContext.startActivity(intent);
                }
            });

            holder.gv_yueyou1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, FootmarkDetailActivity.class);
                    intent.putExtra("rendezvous_id", rendezvous_id);
                    intent.putExtra("type", type);
                    mContext.startActivity(intent);
                }
            });
        }else if ("1".equals(products.get(position).getType())) {
            holder.gv_yueyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, VideoViewActivity.class);
                    // setFlags replaces any flags already on the Intent, leaving only
                    // FLAG_ACTIVITY_NO_ANIMATION, which suppresses the transition into the player.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                }
            });

            holder.gv_yueyou1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, VideoViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                }
            });
        }
        // Both this area and the whole item layout open the detail page with the same extras as a
        // type "0" grid tap, whatever the entry's type.
        holder.ll_yueyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FootmarkDetailActivity.class);
                intent.putExtra("rendezvous_id", rendezvous_id);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
            }
        });
        holder.ll_yue_you_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FootmarkDetailActivity.class);
                intent.putExtra("rendezvous_id", rendezvous_id);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
            }
        });
        // An empty distance hides the label; any other value is wrapped, so "2.5" shows as "< 2.5
        // km".
        if ("".equals(products.get(position).getDistance())) {
            holder.tv_distance.setVisibility(View.GONE);
        } else {
            holder.tv_distance.setVisibility(View.VISIBLE);
            holder.tv_distance.setText("< " + products.get(position).getDistance() + " km");
        }


        return convertView;
    }


    /**
     * Caches the child views of one inflated row and is stored as that row's tag.
     */
    class ViewHolder {
        TextView tv_name;
        ImageView iv_heard;
        MyGridView gv_yueyou;
        MyGridView gv_yueyou1;
        TextView tv_liulan;
        TextView tv_people_count;
        TextView tv_chufa_city;
        TextView tv_content;
        TextView tv_time;
        ImageView iv_member_level;
        TextView tv_sex;
        LinearLayout ll_yue_you_item;
        TextView tv_distance;
        LinearLayout ll_yueyou;
        TextView tv_like;
        TextView tv_location;
    }

}
