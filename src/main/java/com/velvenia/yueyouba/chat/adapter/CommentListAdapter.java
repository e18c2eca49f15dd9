/*
 * Turns a list of FocusMsgEntity into rows built from focus_message_item, each showing a nickname,
 * time, avatar and message text. Tapping an avatar opens AuthorInfoActivity for that row's member.
 * Inflated rows are reused, and their child views are cached in a ViewHolder stored as the row's
 * tag.
 */
package com.velvenia.yueyouba.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.chat.bean.FocusMsgEntity;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * The caller's list is stored as is, so its later changes show up once notifyDataSetChanged is
	 * called.
	 */
	private List<FocusMsgEntity> messageList;

	public CommentListAdapter(Context context, List<FocusMsgEntity> list) {
		this.context = context;
		this.messageList = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row position doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views looked up once. A recycled row gets them back
		// from its tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.focus_message_item, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.noReadCount = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			holder.content = (TextView) convertView.findViewById(R.id.message);
			holder.iv_weidu = (ImageView) convertView
					.findViewById(R.id.iv_weidu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(messageList.get(position).getMember_nickname());
		holder.time.setText(messageList.get(position).getCreate_time());
		// Loads the member's picture into the avatar asynchronously, with display options from
		// ImageUtils.config.
		ImageLoader.getInstance().displayImage(
				messageList.get(position).getMember_pic(),
				holder.headImg,
				ImageUtils.config(context, 135));
		holder.content.setText(messageList.get(position).getMessage());
		// A new listener is set on every bind, replacing the one a recycled row had. The captured
		// final position therefore always opens the member now shown in that row.
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nickname", messageList.get(position)
						.getMember_nickname());
				intent.putExtra("member_id", messageList.get(position)
						.getMember_id());
				intent.setClass(context, AuthorInfoActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so rebinding does not repeat findViewById.
	 */
	static class ViewHolder {
		ImageView headImg;
		ImageView iv_weidu;
		TextView name;
		TextView content;
		TextView time;
		TextView noReadCount;
	}

}
