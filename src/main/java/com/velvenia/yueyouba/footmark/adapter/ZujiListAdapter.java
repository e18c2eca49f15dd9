/*
 * Binds footmark entries to rows that show the member's nickname and a thumbnail grid, using two
 * row layouts chosen by each entry's type string. getItemViewType maps "1" to TYPE_2 and every
 * other type to TYPE_1. getView inflates zu_ji_item1 or zu_ji_item_video for new rows and keeps a
 * ViewHolder1 or ViewHolder2 in the row's tag. Both kinds are then filled the same way: a single
 * thumbnail goes to gv_yueyou1 through DesInlandAdapter2, and any other count goes to gv_yueyou
 * through DesInlandAdapter.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.adapter.DesInlandAdapter;
import com.velvenia.yueyouba.yueyou.bean.ZujiItemEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ZujiListAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Kept by reference, not copied; getCount, getItem and getView read it directly.
	 */
	private List<ZujiItemEntity> ls;
	LayoutInflater inflater;
	TextView tex;
	WindowManager mWm;
	private DisplayImageOptions roundOptions;

	LinearLayout linearLayout = null;

	public ZujiListAdapter(Context context, List<ZujiItemEntity> ls,
			WindowManager wm) {
		super();
		this.mWm = wm;
		this.ls = ls;
		mContext = context;
		this.roundOptions = ImageUtils.config(mContext, 6);
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	final int VIEW_TYPE = 3; // 类型数量

	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	/**
	 * Must cover every value getItemViewType returns, here 0 and 1, since the list uses those
	 * values as indexes into its recycled-view pools.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null type string throws NullPointerException here; a type such as "2" falls through
		// both checks and gets TYPE_1.
		if (ls.get(position).getType().equals("0")) {
			return TYPE_1;
		}
		if (ls.get(position).getType().equals("1")) {
			return TYPE_2;
		}
		return TYPE_1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;

		// The list only passes back a convertView built for the same view type, so the tag cast in
		// the else branch matches the holder class created here.
		if (convertView == null) {
			inflater = LayoutInflater.from(mContext);
			switch (type) {
			case TYPE_1:
				// Passing parent with false applies the layout's own layout params without
				// attaching the row, which the list does itself.
				convertView = inflater.inflate(R.layout.zu_ji_item1, parent,
						false);
				holder1 = new ViewHolder1();
				holder1.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder1.gv_yueyou = (MyGridView) convertView
						.findViewById(R.id.gv_yueyou);
				holder1.gv_yueyou1 = (MyGridView) convertView
						.findViewById(R.id.gv_yueyou1);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.zu_ji_item_video,
						parent, false);
				holder2 = new ViewHolder2();
				holder2.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder2.gv_yueyou = (MyGridView) convertView
						.findViewById(R.id.gv_yueyou);
				holder2.gv_yueyou1 = (MyGridView) convertView
						.findViewById(R.id.gv_yueyou1);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			holder1.tv_name.setText(ls.get(position).getMember_nickname());

			List<String> photos_thumbnail = ls.get(position)
					.getPhotos_thumbnail();
			DesInlandAdapter gridviewAdapter = null;
			DesInlandAdapter2 gridviewAdapter2 = null;

			// Both visibilities are reset on each bind because a recycled row may have shown the
			// other grid; zero thumbnails takes the multi-grid path.
			if (photos_thumbnail.size() == 1) {
				holder1.gv_yueyou1.setVisibility(View.VISIBLE);
				holder1.gv_yueyou.setVisibility(View.GONE);
				gridviewAdapter2 = new DesInlandAdapter2(mContext,
						photos_thumbnail, mWm);
				holder1.gv_yueyou1.setAdapter(gridviewAdapter2);
			} else {
				holder1.gv_yueyou1.setVisibility(View.GONE);
				holder1.gv_yueyou.setVisibility(View.VISIBLE);
				gridviewAdapter = new DesInlandAdapter(mContext,
						photos_thumbnail, mWm);
				holder1.gv_yueyou.setAdapter(gridviewAdapter);
			}

			break;
		// Video rows bind exactly like TYPE_1 rows and differ only in the inflated layout.
		case TYPE_2:
			holder2.tv_name.setText(ls.get(position).getMember_nickname());
			List<String> photos_thumbnail2 = ls.get(position)
					.getPhotos_thumbnail();
			DesInlandAdapter videoGridAdapter = null;
			DesInlandAdapter2 videoGridAdapter2 = null;

			if (photos_thumbnail2.size() == 1) {
				holder2.gv_yueyou1.setVisibility(View.VISIBLE);
				holder2.gv_yueyou.setVisibility(View.GONE);
				videoGridAdapter2 = new DesInlandAdapter2(mContext,
						photos_thumbnail2, mWm);
				holder2.gv_yueyou1.setAdapter(videoGridAdapter2);
			} else {
				holder2.gv_yueyou1.setVisibility(View.GONE);
				holder2.gv_yueyou.setVisibility(View.VISIBLE);
				videoGridAdapter = new DesInlandAdapter(mContext,
						photos_thumbnail2, mWm);
				holder2.gv_yueyou.setAdapter(videoGridAdapter);
			}
			break;
		}
		return convertView;
	}

	public class ViewHolder1 {

		TextView tv_name;

		MyGridView gv_yueyou;
		MyGridView gv_yueyou1;
	}

	public class ViewHolder2 {

		TextView tv_name;

		MyGridView gv_yueyou;
		MyGridView gv_yueyou1;
	}

	public class ViewHolder3 {

		TextView iv_play_item_type3_name;
		TextView iv_play_item_type3_des;
		ImageView iv_play_item_type3;
		RatingBar ratingBar_hotel_star;
	}

}
