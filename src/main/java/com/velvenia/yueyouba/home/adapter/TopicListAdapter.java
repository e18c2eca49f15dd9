/*
 * Binds TopicEntity rows to topic_item views with a title, picture, synopsis and type label.
 * TopicListActivity passes its topics2 list here and fills it in place page by page, so after
 * notifyDataSetChanged this adapter reads the activity's current rows. topic_type "0" shows the
 * tv_y label and "1" shows the tv_z label, matching the two screens the activity opens on a tap.
 */
package com.velvenia.yueyouba.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.home.bean.TopicEntity;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 精选话题列表适配器
 */
public class TopicListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The same object as the activity's topics2. This adapter only reads it.
     */
    private List<TopicEntity> products;
    private DisplayImageOptions roundOptions;
    private WindowManager wm;

    public TopicListAdapter(Context context,List<TopicEntity> products,WindowManager wm){
        this.mContext = context;
        this.products = products;

        // Picture display options from ImageUtils.config, created once per adapter.
        roundOptions = ImageUtils.config(context, 0);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows inflate topic_item and keep their views in a tag, and reused rows read them
        // back. That is why every field is rewritten below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.topic_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_heard = (ImageView) convertView.findViewById(R.id.iv_heard);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_y = (TextView) convertView.findViewById(R.id.tv_y);
            holder.tv_z = (TextView) convertView.findViewById(R.id.tv_z);
            // 缓存数据
            convertView.setTag(holder);
        } else {
            // 如果缓存存在，直接将信息填充到布局文件中
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(products.get(position).getTopic_title());
        ImageLoader.getInstance().displayImage(products.get(position).getPicture(), holder.iv_heard,
                roundOptions);
        holder.tv_content.setText(products.get(position).getSynopsis());
        // Type "0" shows only tv_y and type "1" shows only tv_z. Other type values leave both
        // labels' visibility unchanged.
        if ("0".equals(products.get(position).getTopic_type())) {
            holder.tv_y.setVisibility(View.VISIBLE);
            holder.tv_z.setVisibility(View.GONE);
        } else if ("1".equals(products.get(position).getTopic_type())) {
            holder.tv_y.setVisibility(View.GONE);
            holder.tv_z.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    class ViewHolder {
        ImageView  iv_heard;
        TextView tv_name;
        TextView tv_content;
        TextView tv_y;
        TextView tv_z;
    }
}
