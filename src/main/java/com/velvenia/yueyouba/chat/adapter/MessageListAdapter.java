/*
 * Turns a list of MessageEntity into rows built from message_item, showing each message's creation
 * date and text. A marker image is shown only for messages whose status is "0". Rows are reused
 * through a ViewHolder kept in the view tag, like the other adapters in this package.
 */
package com.velvenia.yueyouba.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.chat.bean.MessageEntity;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	
	private Context context;

    private LayoutInflater inflater;

    /**
     * The caller's list is kept by reference, so its changes show up after notifyDataSetChanged.
     */
    private List<MessageEntity> messageList;

    public MessageListAdapter(Context context, List<MessageEntity> list) {
    	this.context = context;
        this.messageList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null; 
        // A fresh row is inflated and its children cached. A recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
        	holder = new ViewHolder(); 
            convertView = inflater.inflate(R.layout.message_item, null);
            
            holder.headImg = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.noReadCount = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.content = (TextView) convertView.findViewById(R.id.message);
            holder.iv_weidu=(ImageView) convertView.findViewById(R.id.iv_weidu);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        if ("0".equals(messageList.get(position).getMessage_type())) {
        } else if ("1".equals(messageList.get(position).getMessage_type())) {
        	
        } else if ("2".equals(messageList.get(position).getMessage_type())) {
        }
        
        // The time field shows create_date, set on every bind so recycled rows don't keep stale
        // text.
        holder.time.setText(messageList.get(position).getCreate_date());
        
        // Visibility is set in both branches because a recycled row keeps its old state. Writing
        // "0".equals also means a null status hides the marker instead of throwing.
        if ("0".equals(messageList.get(position).getStatus())) {
        	holder.iv_weidu.setVisibility(View.VISIBLE);
        } else {
        	holder.iv_weidu.setVisibility(View.GONE);
        }
        
			// The message body comes from message_context.
			holder.content.setText(messageList.get(position).getMessage_context());
        return convertView;
    }

    static class ViewHolder {
        ImageView headImg;
        ImageView iv_weidu;
        TextView name;
        TextView content;
        TextView time;
        TextView noReadCount;
    }


}
