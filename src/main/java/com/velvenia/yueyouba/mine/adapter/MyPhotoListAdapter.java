/*
 * Feeds a photo grid in which position 0 is always an upload tile and every later position shows
 * the photo at that index of ls. getView chooses one of two layouts by getItemViewType, caches
 * their views in ViewHolder1 or ViewHolder2 tags, and sizes each cell as a square one third of the
 * screen width minus 120. The upload tile calls IUploadPictures.uploadPictures. Each photo's
 * delete icon, visible only while isDelete is true, passes that photo's id to
 * IDeleteMyPic.deleteItem.
 */
package com.velvenia.yueyouba.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.mine.IDeleteMyPic;
import com.velvenia.yueyouba.mine.IUploadPictures;
import com.velvenia.yueyouba.mine.bean.MyPhoto;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的照片列表适配器  
 */
public class MyPhotoListAdapter extends BaseAdapter{
	
	private WindowManager mWm;
	private List<MyPhoto>ls;
	private Context mContext;
	private LayoutInflater inflater;
	private  DisplayImageOptions roundOptions;
	final int VIEW_TYPE = 3; 
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	private IUploadPictures mIUploadPictures;
	private IDeleteMyPic mIDeleteMyPic;
	/**
	 * When true, photo cells show their delete icon; it is read again on every bind.
	 */
	private boolean isDelete;
	public MyPhotoListAdapter(Context mContext,List<MyPhoto>ls,WindowManager mWm,IUploadPictures mIUploadPictures,IDeleteMyPic mIDeleteMyPic,boolean isDelete) {
		super();
		this.mWm=mWm;
		this.ls=ls;
		this.mContext=mContext;
		// Built once with 10 and reused for every photo.
		roundOptions = ImageUtils.config(this.mContext,10);
		this.mIUploadPictures=mIUploadPictures;
		this.mIDeleteMyPic=mIDeleteMyPic;
		this.isDelete=isDelete;
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the upload tile, so the entry at index 0 of ls is never drawn as a
		// photo.
		if (position==0) {
			return TYPE_1;
		}else{
			return TYPE_2;
		}
	}
	
	

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		// The grid hands back only a recycled view of the same type, so the cast on the tag in the
		// else branch matches the branch taken.
		if(view == null){
			inflater = LayoutInflater.from(mContext);
				switch (type) {
				case TYPE_1:
					view = inflater.inflate(R.layout.des_inland_item2, parent,false);
					holder1 = new ViewHolder1();
					holder1.iv_home_buttom = (ImageView)view.findViewById(R.id.iv_home_buttom);
					holder1.iv_home_buttom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mIUploadPictures.uploadPictures();							
						}
					});
					view.setTag(holder1);
					break;
				case TYPE_2:
					view = inflater.inflate(R.layout.yueyou_pub_item, parent,false);
					holder2 = new ViewHolder2();
					holder2.rl_yueyou_pub=(RelativeLayout) view.findViewById(R.id.rl_yueyou_pub);
					holder2.iv_home_buttom = (ImageView)view.findViewById(R.id.iv_home_buttom);
					holder2.iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
					view.setTag(holder2);
					break;
		}
				
		}else{
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1)view.getTag();
				break;
			case TYPE_2:
				holder2=(ViewHolder2) view.getTag();
				break;
			default:
				break;
			}

		}
				switch (type) {
				case TYPE_1:
					// For example, a 1080-pixel-wide display gives (1080 − 120) / 3 = 320, a
					// 320-by-320 tile; integer division drops any remainder.
					int width = mWm.getDefaultDisplay().getWidth()-120;
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width/3, width/3);
					holder1.iv_home_buttom.setLayoutParams(params1);
					
					break;
				case TYPE_2:
					int width1 = mWm.getDefaultDisplay().getWidth()-120;
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(width1/3, width1/3);
					holder2.rl_yueyou_pub.setLayoutParams(params);
					
					if (isDelete) {
						holder2.iv_delete.setVisibility(View.VISIBLE);
					}else{
						holder2.iv_delete.setVisibility(View.GONE);
					}
					// Set again on every bind so that the delete uses the photo id at the current
					// position.
					holder2.iv_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mIDeleteMyPic.deleteItem(ls.get(position).getPhoto_id());
						}
					});
					ImageLoader.getInstance().displayImage(ls.get(position).getPhoto_url(), holder2.iv_home_buttom, roundOptions);
					break;
				default:
					break;
				}
				
					
		return view;
	}
	
	public class ViewHolder1 {
		ImageView iv_home_buttom;				   //下图标签图标
	}
	public class ViewHolder2 {
		RelativeLayout rl_yueyou_pub;
		ImageView iv_home_buttom;				   //下图标签图标
		ImageView iv_delete;				   //删除图标
	}
	
	/**
	 * Visible cells change only when getView runs again, for example after the grid is refreshed.
	 */
	public void setIsDelete(boolean isDelete){
		this.isDelete=isDelete;
	}
}
