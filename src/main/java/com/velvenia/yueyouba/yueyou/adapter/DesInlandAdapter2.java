/*
 * Binds every URL in a list of image URLs to a square, rounded image. Unlike the capped variant,
 * it shows every entry rather than at most three. The square side comes from the screen width so
 * three images fit across. Inflated views are reused through a ViewHolder kept in the view's tag.
 */
package com.velvenia.yueyouba.yueyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 国内主题列表
 */

public class DesInlandAdapter2 extends BaseAdapter {

    /**
     * Image URLs, one per item. Their count sets the number of rows directly.
     */
    private List<String> distEntities;
    private Context mContext;
    private DisplayImageOptions roundOptions;
    private WindowManager wm;

    public DesInlandAdapter2(Context mContext, List<String> distEntities, WindowManager wm) {
        this.mContext = mContext;
        this.distEntities = distEntities;
        // Rounded display options with a value of 10, created once and shared by all items.
        roundOptions = ImageUtils.config(this.mContext, 10);
        this.wm = wm;
    }

    @Override
    public int getCount() {
        // No cap: every URL in the list becomes an item.
        return distEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return distEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflate only when nothing is recycled, and cache the ImageView in the tag for later
        // binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.des_inland_item, null);
            holder.iv_home_buttom = (ImageView) convertView.findViewById(R.id.iv_home_buttom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The side is the screen width minus 120 px of gaps, split three ways. A 720 px screen
        // gives (720 - 120) / 3 = 200 px.
        int imageWidth = (screenWidth - 120) / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        holder.iv_home_buttom.setLayoutParams(layoutParams);
        // Each bind resizes the image and then starts an asynchronous load of that position's URL.
        ImageLoader.getInstance().displayImage(distEntities.get(position), holder.iv_home_buttom, roundOptions);

        return convertView;
    }

    /**
     * Only the image field is assigned in getView; the text fields stay null.
     */
    class ViewHolder {
        ImageView iv_home_buttom;
        TextView tv_theme_name;
        TextView tv_theme_sub_name;
        TextView tv_product_count;

    }

}
