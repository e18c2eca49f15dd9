package com.velvenia.yueyouba.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.chat.bean.SysMsgEntity;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 系统通知列表
 */
public class SysMsgAdapter extends BaseAdapter {
    private Context mContext;
    private List<SysMsgEntity> sysMsgs;
    private WindowManager wm;
    private DisplayImageOptions options;

    public SysMsgAdapter(Context mContext, List<SysMsgEntity> sysMsgs, WindowManager wm) {
        this.mContext = mContext;
        this.sysMsgs = sysMsgs;
        this.wm = wm;
        options = ImageUtils.config(mContext, 10);
    }

    @Override
    public int getCount() {
        return sysMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return sysMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.convert_item, null);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SysMsgEntity msg = sysMsgs.get(position);
        holder.tv_title.setText(msg.getNotice_title());
        holder.tv_time.setText(msg.getCreate_time());
        ImageLoader.getInstance().displayImage(msg.getNotice_image(), holder.iv_pic, options);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_pic;
        TextView tv_title, tv_time;
    }
}
