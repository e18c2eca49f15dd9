/*
 * Binds YueYouEntity posts to rows of the item_xiangguan_yueyou layout: the departure date as the
 * title, the time elapsed since creation, the departure and destination, the poster's avatar, and
 * the content with its first topic turned into a clickable link. Rows are recycled through a
 * ViewHolder stored in the view's tag. Tapping the avatar starts AuthorInfoActivity, tapping the
 * topic starts LinkYueYouActivity with the topic text, and tapping the row layout starts
 * YueYouDetailActivity with the rendezvous id.
 */
package com.velvenia.yueyouba.yueyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.TextUtils;
import com.velvenia.yueyouba.yueyou.activity.LinkYueYouActivity;
import com.velvenia.yueyouba.yueyou.activity.YueYouDetailActivity;
import com.velvenia.yueyouba.yueyou.bean.Topic;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class XiangGuanYueYouAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<YueYouEntity> messageList;

	public XiangGuanYueYouAdapter(Context context, List<YueYouEntity> messageList) {
		this.context = context;
		this.messageList = messageList;
		// The inflater is fetched from the system service once and reused for every new row.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_xiangguan_yueyou, null);		
			holder.headImg = (ImageView) convertView.findViewById(R.id.avatar); // 头像
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time); // 时间
			holder.noReadCount = (TextView) convertView.findViewById(R.id.unread_msg_number); // 未读数
			holder.content = (TextView) convertView.findViewById(R.id.message); // 信息
			holder.iv_weidu = (ImageView) convertView.findViewById(R.id.iv_weidu); 
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from); 
			holder.tv_to = (TextView) convertView.findViewById(R.id.tv_to); 
			holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//用时间做标题。。。
		holder.name.setText(messageList.get(position).getDeparture_date());
		//距离发布的时间
		holder.time.setText(DateUtils.dateGap(DateUtils.getCurrentTime(), messageList.get(position).getCreate_time()));
		//from to
		holder.tv_from.setText(messageList.get(position).getDeparture());
		// The title, elapsed time and route texts are set on every bind, so a recycled row never
		// shows the previous post's values.
		holder.tv_to.setText(messageList.get(position).getDestination());
		// 显示头像
		ImageLoader.getInstance().displayImage(messageList.get(position).getMember_pic(), holder.headImg, ImageUtils.config(context,135));
		// A new listener is set on every bind and captures the final position, so it always opens
		// the poster of the post now shown in this row.
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nickname", messageList.get(position).getMember_nickname());
				intent.putExtra("member_id", messageList.get(position).getMember_id());
				intent.setClass(context, AuthorInfoActivity.class);
				context.startActivity(intent);
				}
				});
		// Tabs, newlines and carriage returns are removed before the topic is located, so the
		// span's start and end offsets refer to this flattened string.
		String messageCnt = messageList.get(position).getContent().replaceAll("[\\t\\n\\r]","");
		// Only the first topic found becomes clickable. If getTopicStartEnd returns null, neither
		// branch sets the content, and the view keeps its earlier text.
		if(TextUtils.containsTopic(messageCnt)){
			Topic firstTopic = TextUtils.getTopicStartEnd(messageCnt);
			if(firstTopic != null){
				ClickableSpan clickSpan = new ClickableSpan(){

					@Override
					public void onClick(View widget) {
						// The span reads the topic from the widget's tag instead of capturing
						// firstTopic, so it depends on the setTag call below having run for this
						// row.
						Topic topic = (Topic)widget.getTag();
						Intent intent = new Intent();
						intent.setClass(context, LinkYueYouActivity.class);
						intent.putExtra("content", topic.getTopicText());
						context.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Drawing the link without an underline and in a custom colour is what
						// sets the topic apart from the surrounding text.
						ds.setUnderlineText(false);
						ds.setColor(Color.parseColor("#63B8FF"));// 要显示的文字的颜色
					}
					
				};
				holder.content.setTag(firstTopic);
				// Without LinkMovementMethod the TextView does not send taps to the ClickableSpan.
				holder.content.setMovementMethod(LinkMovementMethod.getInstance());
				Spannable span = new SpannableString(messageCnt);
				// For a topic with start 0 and end 5, characters 0 to 4 become clickable;
				// INCLUSIVE_EXCLUSIVE widens the span for text inserted at its start but not at
				// its end.
				span.setSpan(clickSpan, firstTopic.getStart(), firstTopic.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.content.setText(span);
			}
		}else{
			holder.content.setText(messageCnt);
		}
		//item点击事件
		holder.list_item_layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,YueYouDetailActivity.class);
				//活动的ID
				intent.putExtra("rendezvous_id", messageList.get(position).getRendezvous_id());
				// Along with the rendezvous id, the fixed type "1" is passed to the detail screen.
				intent.putExtra("type", "1");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Static so it holds no reference to the adapter; noReadCount and iv_weidu are looked up when
	 * the row is inflated but getView never sets them.
	 */
	static class ViewHolder {
		/** 头像 */
		ImageView headImg;
		/** 内容 */
		TextView content;
		/** 出发日期 */
		TextView name;
		/** 发布时间 */
		TextView time;
		/** 未读消息计数 */
		TextView noReadCount;
		/** 未读标示 */
		ImageView iv_weidu;
		/** from**/
		TextView tv_from;
		/** to **/
		TextView tv_to;
		/** item布局**/
		RelativeLayout list_item_layout;
	}
}
