/*
 * Feeds the picture grid of the publish screen. Up to six image URIs are each shown in a square
 * cell that is a third of the screen width. Tapping a cell's delete icon reports that cell's
 * position to IDeleteYueYouPic, which owns any change to the list.
 */
package com.velvenia.yueyouba.yueyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.yueyou.IDeleteYueYouPic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class YueYouPubAdapter extends BaseAdapter {
	private List<String> distEntities;
	private Context mContext;
	private DisplayImageOptions roundOptions;
	private WindowManager wm;
	private IDeleteYueYouPic mIDeleteYueYouPic;

	public YueYouPubAdapter(Context mContext, List<String> distEntities,
			WindowManager wm,IDeleteYueYouPic mIDeleteYueYouPic) {
		this.mContext = mContext;
		this.distEntities = distEntities;
		this.roundOptions = ImageUtils.config(mContext, 10);
		this.wm = wm;
		this.mIDeleteYueYouPic = mIDeleteYueYouPic;
	}

	@Override
	public int getCount() {
		// Caps the grid at six cells: with 8 entries only the first 6 are shown, while shorter
		// lists show all of their entries.
		if(distEntities.size()>=6){
			return 6;
		}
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.yueyou_pub_item, null);
			holder.iv_home_buttom = (ImageView) convertView
					.findViewById(R.id.iv_home_buttom);
			holder.rl_yueyou_pub = (RelativeLayout) convertView
					.findViewById(R.id.rl_yueyou_pub);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cell side is a third of what remains after 30 px. On a 1080 px screen that gives
		// (1080 − 30) / 3 = 350, so each cell is 350 × 350. It is recomputed on every bind.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int itemWidth = (screenWidth - 30) / 3;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				itemWidth, itemWidth);
		holder.rl_yueyou_pub.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(distEntities.get(position),
				holder.iv_home_buttom, roundOptions);
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the position is reported. The adapter does not remove the entry itself, so
				// the callback must update the list and refresh the grid.
				mIDeleteYueYouPic.deleteItem(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_theme_name;
		TextView tv_theme_sub_name;
		TextView tv_product_count;
		ImageView iv_home_buttom;
		RelativeLayout rl_yueyou_pub;
		ImageView iv_delete;
	}

}
