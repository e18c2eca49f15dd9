/*
 * Binds each YueYouEntity in the shared products list to a yue_you_item row. A row shows the
 * author's avatar and nickname, a thumbnail grid backed by DesInlandAdapter, a highlighted date,
 * destination and content line, and counts. It also shows a member badge, an age tag with a sex
 * icon, and a distance label. getView reuses row views through ViewHolder and re-attaches every
 * click listener on each bind, so each listener captures the current position. Avatar taps open
 * AuthorInfoActivity, topic taps open LinkYueYouActivity, and taps on the row, its inner layout or
 * the grid open YueYouDetailActivity. The delete area calls deleteData, which posts the entry's id
 * and the stored token to the server and reports success through EventBus.
 */
package com.velvenia.yueyouba.yueyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.TextUtils;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.activity.LinkYueYouActivity;
import com.velvenia.yueyouba.yueyou.activity.YueYouDetailActivity;
import com.velvenia.yueyouba.yueyou.bean.Topic;
import com.velvenia.yueyouba.yueyou.bean.YueYouDelete;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YueYouListAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied: getCount and getView read it live, so whoever changes the
	 * list must call notifyDataSetChanged afterwards.
	 */
	private List<YueYouEntity> products;
	private Context mContext;
	private DisplayImageOptions roundOptions;
	/**
	 * Used only to pass on to each row's DesInlandAdapter.
	 */
	private WindowManager wm;
	/**
	 * Passed unchanged as the "type" extra every time YueYouDetailActivity is opened.
	 */
	private String type;

	public YueYouListAdapter(Context mContext,
			List<YueYouEntity> products, WindowManager wm,String type) {
		this.mContext = mContext;
		this.products = products;
		roundOptions = ImageUtils.configRoundHead(mContext, 135);
		this.wm = wm;
		this.type = type;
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
		// Ids are plain list positions, so an item's id changes when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById run only for new rows. Recycled rows reuse the tagged holder,
		// so every view below must be set again on each call or it keeps the previous row's
		// content.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.yue_you_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_heard = (ImageView) convertView
					.findViewById(R.id.iv_heard);
			holder.gv_yueyou = (MyGridView) convertView
					.findViewById(R.id.gv_yueyou);
			holder.tv_liulan = (TextView) convertView
					.findViewById(R.id.tv_liulan);
			holder.tv_people_count = (TextView) convertView
					.findViewById(R.id.tv_people_count);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_chufa_city = (TextView) convertView
					.findViewById(R.id.tv_chufa_city);
			holder.iv_member_level = (ImageView) convertView
					.findViewById(R.id.iv_member_level);
			holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			holder.ll_yue_you_item = (LinearLayout) convertView
					.findViewById(R.id.ll_yue_you_item);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.ll_yueyou = (LinearLayout) convertView
					.findViewById(R.id.ll_yueyou);
			holder.ll_delete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(products.get(position).getMember_nickname());
		ImageLoader.getInstance().displayImage(
				products.get(position).getMember_pic(), holder.iv_heard,
				roundOptions);

		// A new listener is built per bind so it captures this call's position; the final
		// parameter is what lets the anonymous class use it.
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
		// 设置头像点击事件

		List<String> distEntities = products.get(position)
				.getPhotos_thumbnail();
		// A fresh DesInlandAdapter per bind means a recycled row always shows this entry's
		// thumbnails, not those of the row it last held.
		DesInlandAdapter adapter = new DesInlandAdapter(mContext, distEntities,
				wm);
		holder.gv_yueyou.setAdapter(adapter);
		holder.tv_liulan.setText(products.get(position).getBrowsing_amount());
		holder.tv_people_count.setText(products.get(position).getEntry_amount()
				);
		String starttime = DateUtils.dateToChinaStr(products.get(position).getDeparture_date());
		ColorStateList textColor = ColorStateList.valueOf(0xFFFFCE00);
		// Date, destination and content are joined with two-space gaps. Tabs, newlines and
		// carriage returns are then removed so the whole line reads as a single paragraph.
		String tempStr = starttime +"  " + products.get(position).getDestination() + "  " + products.get(position).getContent();
		tempStr = tempStr.replaceAll("[\\t\\n\\r]", "");
		// start is the end of the date-and-destination prefix. With a 5-character date and a
		// 3-character destination, start = 5 + 3 + 2 = 10. That covers the date, the two spaces
		// and the destination, but not the two spaces before the content; only those characters
		// get the coloured span.
		int start = starttime.length() + products.get(position).getDestination().length()+2;

		// When a topic is found, the text gets a clickable topic span plus the prefix colour;
		// otherwise it gets only the prefix colour.
		if(TextUtils.containsTopic(tempStr)){
			final Topic topic = TextUtils.getTopicStartEnd(tempStr);
			if(topic!=null){
				ClickableSpan mSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// The span's widget is tv_content, so the Topic is read back from the tag
						// set on it below rather than from the captured variable.
						Topic item = (Topic) widget.getTag();
						Intent intent = new Intent();
						intent.setClass(mContext, LinkYueYouActivity.class);
						intent.putExtra("content", item.getTopicText());
						mContext.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint textPaint) {
						// Draws the topic in a fixed light blue and drops the underline that
						// ClickableSpan would otherwise draw.
						textPaint.setUnderlineText(false);
						textPaint.setColor(Color.parseColor("#63B8FF"));
					}
				};
				holder.tv_content.setTag(topic);
				// Without LinkMovementMethod the TextView would not pass taps to the
				// ClickableSpan.
				holder.tv_content.setMovementMethod(LinkMovementMethod
						.getInstance());
				SpannableString spanableInfo = new SpannableString(tempStr);
				// Topic start and end come from the stripped tempStr, the same string the
				// SpannableString wraps, so the indexes line up with the displayed text.
				spanableInfo.setSpan(mSpan,topic.getStart(),topic.getEnd(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// A TextAppearanceSpan with null family and zero style and size changes only the
				// text colour over the prefix.
				spanableInfo.setSpan(new TextAppearanceSpan(null, 0, 0, textColor, null), 0, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tv_content.setText(spanableInfo);
			}
		}else{
			  SpannableStringBuilder style=new SpannableStringBuilder(tempStr);  
	           style.setSpan(new TextAppearanceSpan(null, 0, 0, textColor, null), 0, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	           holder.tv_content.setText(style);
		}
		
		
		// Shows the gap between now and the entry's creation time, as formatted by
		// DateUtils.dateGap.
		holder.tv_time.setText(DateUtils.dateGap(DateUtils.getCurrentTime(), products.get(position).getCreate_time()));
		holder.tv_chufa_city.setText(products.get(position).getDeparture()
			);
		// The badge is chosen first by member property and then by level. Property "1" maps levels
		// "1" to "6", property "2" maps levels "1" to "3", and property "3" has a single badge;
		// any other value sets no image here.
		if ("1".equals(products.get(position).getMember_property())) {
			if ("1"
					.equals(products.get(position).getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers1);
			} else if ("2".equals(products.get(position)
					.getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers2);
			} else if ("3".equals(products.get(position)
					.getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers3);
			} else if ("4".equals(products.get(position)
					.getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers4);
			} else if ("5".equals(products.get(position)
					.getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers5);
			} else if ("6".equals(products.get(position)
					.getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_travelers6);
			}
		} else if ("2".equals(products.get(position)
				.getMember_property())) {
			if ("1".equals(products.get(position).getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_show1);
			} else if ("2".equals(products.get(position).getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_show2);
			} else if ("3".equals(products.get(position).getMember_level())) {
				holder.iv_member_level
						.setImageResource(R.drawable.home_icon_show3);
			}
		} else if ("3".equals(products.get(position).getMember_property())) {
			holder.iv_member_level
					.setImageResource(R.drawable.home_icon_elchee1);}
		// The tag shows the age text. Sex "1" or "2" adds the matching icon and background, and
		// other values set neither.
		holder.tv_sex.setText(products.get(position).getMember_age());
		if ("1".equals(products.get(position).getMember_sex())) {
			// setCompoundDrawables draws the drawable at its own bounds, so these are set to its
			// minimum width and height first; otherwise the bounds stay empty.
			Drawable leftDraw = mContext.getResources().getDrawable(
					R.drawable.home_icon_male);
			// / 这一步必须要做,否则不会显示.
			leftDraw.setBounds(0, 0, leftDraw.getMinimumWidth(),
					leftDraw.getMinimumHeight());
			holder.tv_sex.setCompoundDrawables(leftDraw, null, null, null);
			holder.tv_sex.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shap_bg_men));
		} else if ("2".equals(products.get(position).getMember_sex())) {
			Drawable leftDraw = mContext.getResources().getDrawable(
					R.drawable.home_icon_woman);
			// / 这一步必须要做,否则不会显示.
			leftDraw.setBounds(0, 0, leftDraw.getMinimumWidth(),
					leftDraw.getMinimumHeight());
			holder.tv_sex.setCompoundDrawables(leftDraw, null, null, null);
			holder.tv_sex.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shap_bg_wmen));
		}
		
		
		// Read once so the three detail-screen listeners below all send this row's id.
		final String rendezvous_id = products.get(position).getRendezvous_id();
		holder.gv_yueyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						YueYouDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});
		
		// The listener always returns false from onTouchInvalidPosition.
		holder.gv_yueyou
				.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {

					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						// 在这里处理触摸空白区域消息
						return false;
					} 
				});
		// The inner layout and the whole item open the same detail screen, with the same extras,
		// as a tap on the grid.
		holder.ll_yueyou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						YueYouDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});
		holder.ll_yue_you_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						YueYouDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});
		// An empty distance hides the label; a value such as "3.2" shows as "< 3.2 km". VISIBLE is
		// set again explicitly because a recycled row may have been hidden.
		if("".equals(products.get(position).getDistance())){
			holder.tv_distance.setVisibility(View.GONE);
		}else{
			holder.tv_distance.setVisibility(View.VISIBLE);
			holder.tv_distance.setText("< "+ products.get(position).getDistance()+" km");
		}
		// Visibility is set both ways on every bind, so a recycled row never keeps the previous
		// entry's delete state.
		if(products.get(position).isIs_delete()){
			holder.ll_delete.setVisibility(View.VISIBLE);
		}else{
			holder.ll_delete.setVisibility(View.GONE);
		}
		holder.ll_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteData(products.get(position).getRendezvous_id());
			}
		});
		return convertView;
	}


	/**
	 * Reads the token from the private "Login" preferences, using an empty string when none is
	 * stored, and posts it with the entry's id through VolleyUtils. A "resultstatus" of "0" posts
	 * a YueYouDelete event. The list is not changed here, so removing the row is up to
	 * subscribers. Other statuses and network errors do nothing, and an unparsable reply only
	 * prints its stack trace.
	 */
	private void deleteData(String rendezvous_id) {

		   SharedPreferences preferences = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);

			
		    String token=preferences.getString("token","");
		    
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("rendezvous_id", rendezvous_id);
			params.put("token", token);
			VolleyUtils.getInstance().postJson(mContext,
					Constants.YUEYOU_DELETE, params, new ResultCallBack() {

						@Override
						public void getStringData(String result) {

							try {
								JSONObject json = new JSONObject(result);
							
								String resultStatus=json.getString("resultstatus");
								if ("0".equals(resultStatus)) {
									EventBus.getDefault().post(new YueYouDelete());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}



						}

						@Override
						public void getErrorData(VolleyError error) {

						}
					});
	
	}

	/**
	 * Caches the row's views on the convertView tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView tv_name;
		ImageView iv_heard;
		MyGridView gv_yueyou;
		TextView tv_liulan;
		TextView tv_people_count;
		TextView tv_content;
		TextView tv_time;
		TextView tv_chufa_city;
		ImageView iv_member_level;
		TextView tv_sex;
		LinearLayout ll_yue_you_item;
		TextView tv_distance;
		LinearLayout ll_yueyou;
		LinearLayout ll_delete;
	}

}
