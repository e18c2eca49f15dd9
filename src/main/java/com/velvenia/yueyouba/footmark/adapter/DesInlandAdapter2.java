/*
 * Shows up to three image URLs from the list it is given as square images in des_inland_item rows.
 * Each side is half of the screen width after 90 pixels are subtracted. Row views are recycled
 * through a view holder, and only the image view is bound.
 */
package com.velvenia.yueyouba.footmark.adapter;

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
 * 目的地适配器
 */
public class DesInlandAdapter2 extends BaseAdapter {
    private Context mContext;
    private List<String> distEntities;
    private DisplayImageOptions roundOptions;
    private WindowManager wm;

    public DesInlandAdapter2(Context context, List<String> distList, WindowManager windowManager) {
        this.mContext = context;
        this.distEntities = distList;
        // The display options are built once and shared by all rows.
        roundOptions = ImageUtils.config(context, 10);
        this.wm = windowManager;
    }

    @Override
    public int getCount() {
        // The count is capped at three. For example, 5 URLs give 3 rows, 2 give 2 and an empty
        // list gives 0.
        if(distEntities.size() >= 3) {
            return 3;
        }else{
            return distEntities.size();
        }
    }

    @Override
    public Object getItem(int id) {
        return distEntities.get(id);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.des_inland_item, null);
            viewHolder.iv_home_buttom = (ImageView) view.findViewById(R.id.iv_home_buttom);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        //设置控件的宽高
        int wwidth =( wm.getDefaultDisplay().getWidth()-90)/2;
        // The image is made square. For example, on a 1080-pixel-wide display the side is (1080 -
        // 90) / 2 = 495 pixels. The size is reapplied on every bind.
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(wwidth,wwidth);
        viewHolder.iv_home_buttom.setLayoutParams(params);

        // The row's position indexes straight into the URL list. Because getCount is capped, only
        // the first three URLs are ever shown.
        ImageLoader.getInstance().displayImage(distEntities.get(position), viewHolder.iv_home_buttom, roundOptions);

        return view;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    class ViewHolder {
        ImageView iv_home_buttom;
        TextView tv_product_count;
        TextView tv_theme_name, tv_theme_sub_name;
    }
}
