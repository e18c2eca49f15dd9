/*
 * Binds a list of TypeEntity options to the_item1 rows, each showing an icon and a name. It
 * matches SelectSexAdapter except that its rows have no divider. Each entity id is applied as the
 * icon's drawable resource.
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
import com.velvenia.yueyouba.home.bean.TypeEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 类型列表适配器
 */
public class ThemAdapter extends BaseAdapter {

    private Context mContext;
    private List<TypeEntity> distEntities;
    private DisplayImageOptions roundOptions;
    private WindowManager wm;

    /**
     * Holds the caller's list directly, so edits made by the owner appear after
     * notifyDataSetChanged.
     */
    public ThemAdapter(Context context, List<TypeEntity> products, WindowManager wm){
        this.mContext = context;
        this.distEntities = products;
       this.wm = wm;
    }
    @Override
    public int getCount() {
        return distEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return distEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.the_item1, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_h = (ImageView) convertView.findViewById(R.id.iv_h);
            // 缓存数据
            convertView.setTag(holder);
        } else {
            // 如果缓存存在，直接将信息填充到布局文件中
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are rewritten on every bind, so a reused row never keeps an earlier entry's
        // icon or name. getId must be a drawable resource id.
        holder.iv_h.setBackgroundResource(distEntities.get(position).getId());
        holder.tv_name.setText(distEntities.get(position).getName());

        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_h;
    }
}
