/*
 * Binds a list of footmark entries to rows that show a photo grid, city, text, creation time and
 * an optional delete button. getView reuses row views through ViewHolder tags and picks a
 * one-photo grid or a multi-photo grid from the thumbnail count. It also turns a detected topic in
 * the text into a clickable span that opens LinkZujiActivtiy. Clicks on either grid or on the row
 * body open FootmarkDetailActivity with the footmark id and the adapter's type string. The delete
 * button calls deleteData, which posts the id and the stored login token to the server and, when
 * the reply parses as JSON, posts a FootDelete event on EventBus.
 */
package com.velvenia.yueyouba.footmark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.footmark.activity.FootmarkDetailActivity;
import com.velvenia.yueyouba.footmark.bean.FootDelete;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.TextUtils;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.activity.LinkZujiActivtiy;
import com.velvenia.yueyouba.yueyou.adapter.DesInlandAdapter;
import com.velvenia.yueyouba.yueyou.bean.Topic;
import com.velvenia.yueyouba.yueyou.bean.ZujiItemEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFootmarkListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount, getItem and getView always read the caller's
	 * current list.
	 */
	private List<ZujiItemEntity> products;
	private Context mContext;
	private DisplayImageOptions roundOptions;

	private WindowManager wm;
	/**
	 * Passed unchanged as the "type" extra of every FootmarkDetailActivity intent this adapter
	 * starts.
	 */
	private String type;

	public MyFootmarkListAdapter(Context mContext,
			List<ZujiItemEntity> products, WindowManager wm, String type) {
		super();
		this.mContext = mContext;
		this.products = products;
		this.roundOptions = ImageUtils.configRoundHead(mContext, 135);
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
		// The row position doubles as the id, so ids shift when items are inserted or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its views are looked up once; recycled rows get the same
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_footmark_item, null);

			holder.gv_yueyou = (MyGridView) convertView
					.findViewById(R.id.gv_yueyou);
			holder.gv_yueyou1 = (MyGridView) convertView
					.findViewById(R.id.gv_yueyou1);

			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_yue_you_item = (LinearLayout) convertView
					.findViewById(R.id.ll_yue_you_item);
			holder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.ll_delete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		List<String> photos_thumbnail = products.get(position)
				.getPhotos_thumbnail();

		// Exactly one thumbnail goes to gv_yueyou1 with DesInlandAdapter2; any other count, zero
		// included, goes to gv_yueyou with DesInlandAdapter. Both visibilities are set on each
		// bind because a recycled row may still show the other grid.
		if (photos_thumbnail.size() == 1) {
			holder.gv_yueyou1.setVisibility(View.VISIBLE);
			holder.gv_yueyou.setVisibility(View.GONE);
			DesInlandAdapter2 gridviewAdapter = new DesInlandAdapter2(
					mContext, photos_thumbnail, wm);

			holder.gv_yueyou1.setAdapter(gridviewAdapter);
		} else {
			holder.gv_yueyou1.setVisibility(View.GONE);
			holder.gv_yueyou.setVisibility(View.VISIBLE);
			DesInlandAdapter gridviewAdapter = new DesInlandAdapter(mContext,
					photos_thumbnail, wm);
			holder.gv_yueyou.setAdapter(gridviewAdapter);
		}
		holder.tv_location.setText(products.get(position).getCity());
		String content = products.get(position).getContent();
		// Tabs, newlines and carriage returns are removed before topic detection, so the offsets
		// from getTopicStartEnd index the same string that is displayed; for example "a\tb\nc"
		// becomes "abc".
		content = content.replaceAll("[\\t\\n\\r]", "");

		if (TextUtils.containsTopic(content)) {
			final Topic topicStartEnd = TextUtils.getTopicStartEnd(content);
			// When getTopicStartEnd returns null, tv_content is not updated on this bind.
			if (topicStartEnd != null) {
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);
						ds.setColor(Color.parseColor("#63B8FF"));
					};

					@Override
					public void onClick(View widget) {
						// The Topic comes from the clicked TextView's tag, not from the captured
						// topicStartEnd, and its text travels as the "content" extra.
						Topic topic = (Topic) widget.getTag();
						Intent intent = new Intent();
						intent.setClass(mContext, LinkZujiActivtiy.class);
						intent.putExtra("content", topic.getTopicText());
						mContext.startActivity(intent);
					}
				};
				// Must be set here because the span's onClick reads the Topic back from the
				// widget's tag.
				holder.tv_content.setTag(topicStartEnd);
				// LinkMovementMethod routes touches on the span to its onClick; without it the
				// span would only be coloured.
				holder.tv_content
						.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableString spanableInfo = new SpannableString(content);
				// With start 2 and end 6, characters 2 to 5 are clickable; INCLUSIVE_EXCLUSIVE
				// lets text inserted at the start join the span while text at the end stays
				// outside.
				spanableInfo.setSpan(clickableSpan, topicStartEnd.getStart(),
						topicStartEnd.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tv_content.setText(spanableInfo);
			}
		} else {
			holder.tv_content.setText(content);
		}

		holder.tv_time.setText(DateUtils.dateToStr1(products.get(position)
				.getCreate_time()));
		// Captured on each bind, and the listeners below are replaced on each bind, so a recycled
		// row opens the entry it currently shows.
		final String rendezvous_id = products.get(position).getFootmark_id();
		holder.gv_yueyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, FootmarkDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});
		holder.gv_yueyou1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, FootmarkDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});

		holder.gv_yueyou
				.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {

					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						return false;
					}
				});

		holder.gv_yueyou1
				.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {

					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						return false;
					}
				});

		holder.ll_yue_you_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						FootmarkDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});
		// The else branch matters on recycled rows, which may still show a button from an earlier
		// entry.
		if(products.get(position).isIs_delete()){
			holder.ll_delete.setVisibility(View.VISIBLE);
		}else{
			holder.ll_delete.setVisibility(View.GONE);
		}
		holder.ll_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the entry at click time through the captured position, so it deletes
				// whatever item sits at that index when clicked.
				deleteData(products.get(position).getFootmark_id());
			}
		});
		return convertView;
	}
	
	
	/**
	 * 删除足迹
	 * @param footmark_id
	 */
	private void deleteData(String footmark_id) {
		// The token comes from the private "Login" preferences and is an empty string when absent;
		// it and footmark_id form the body posted to Constants.FOOTMARK_DELETE.
		SharedPreferences preferences = mContext.getSharedPreferences("Login", mContext.MODE_PRIVATE);
		String token = preferences.getString("token", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("footmark_id", footmark_id);
		map.put("token", token);
		VolleyUtils.getInstance().postJson(mContext, Constants.FOOTMARK_DELETE, map,
				new ResultCallBack() {
					@Override
					public void getStringData(String result) {
						try {
							JSONObject object = new JSONObject(result);
							// FootDelete is posted whenever the reply parses as a JSON object,
							// whatever its fields hold; a reply that does not parse only prints
							// the stack trace.
							EventBus.getDefault().post(new FootDelete());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void getErrorData(VolleyError error) {
						// Any Volley error shows the same short toast, and no event is posted.
						Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Only the fields assigned in getView are ever filled; the rest stay null.
	 */
	class ViewHolder {
		TextView tv_name, tv_sex, tv_distance;
		TextView tv_like, tv_liulan;

		MyGridView gv_yueyou;
		MyGridView gv_yueyou1;
		ImageView iv_heard, iv_member_level;

		LinearLayout ll_yueyou;
		TextView tv_people_count;
		TextView tv_chufa_city;

		TextView tv_content;
		TextView tv_time;
		LinearLayout ll_yue_you_item;
		TextView tv_location;
		LinearLayout ll_delete;
	}

}
