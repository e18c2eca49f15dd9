/*
 * Shows at most the first four footmark pictures as square thumbnails, and tapping one opens
 * FootmarkDetailActivity for that footmark. Rows are recycled through ViewHolder, and images load
 * through the shared ImageLoader with display options built once in the constructor.
 */
package com.velvenia.yueyouba.author.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.bean.FootmarkPic;
import com.velvenia.yueyouba.footmark.activity.FootmarkDetailActivity;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FootmarkPicAdapter extends BaseAdapter {
	private Context mContext;

	private List<FootmarkPic> footmarkPics;

	private WindowManager wm;

	private DisplayImageOptions roundOptions;

	public FootmarkPicAdapter(Context mContext, List<FootmarkPic> footmarkPics,
			WindowManager wm) {
		this.mContext = mContext;
		this.footmarkPics = footmarkPics;
		// ImageUtils.config is called once here; the same options serve every row.
		this.roundOptions = ImageUtils.config(mContext, 10);
		this.wm = wm;
	}

	@Override
	public int getCount() {
		// Caps the count at four: a list of seven shows four, a list of two shows two, so
		// positions above 3 are never requested.
		if(footmarkPics.size()>=4){
			return 4;
		}else{
			return footmarkPics.size();
		}
	}

	@Override
	public Object getItem(int i) {
		return footmarkPics.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.des_inland_item, null);
			holder.iv_home_buttom = (ImageView) view
					.findViewById(R.id.iv_home_buttom);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Screen width minus 120 px, split four ways: on a 1080 px wide display each image is
		// (1080 - 120) / 4 = 240 px square.
		int width = wm.getDefaultDisplay().getWidth()-30*4;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width / 4, width / 4);
		holder.iv_home_buttom.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(
				footmarkPics.get(position).getFootmarks_img(),
				holder.iv_home_buttom, roundOptions);
		// The listener is set again on every bind, so a recycled view opens the item at its
		// current position.
		holder.iv_home_buttom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,FootmarkDetailActivity.class);
				// The footmark id is sent under the extra key rendezvous_id, together with type
				// "1".
				intent.putExtra("rendezvous_id", footmarkPics.get(position).getFootmark_id());
				intent.putExtra("type", "1");
				mContext.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * getView fills only iv_home_buttom; the text fields are not used here.
	 */
	class ViewHolder {
		TextView tv_theme_name;
		TextView tv_theme_sub_name;
		TextView tv_product_count;
		ImageView iv_home_buttom;
	}

}
