/*
 * Binds each favourited YueYouEntity in products to a collect_list_item row. Each row shows the
 * nickname, avatar, photo grid, counts, a coloured date and destination prefix, the relative post
 * time, the departure city, a member-level icon and a gender/age badge. getView reuses rows
 * through ViewHolder tags and sets every click listener again on each bind, so the listeners act
 * on the current position. Tapping the avatar opens AuthorInfoActivity, and tapping the row or a
 * grid photo opens YueYouDetailActivity with the rendezvous id and the constructor's type. The
 * cancel button opens showNext's dialog, whose confirm button hands the id to the ICollectCanael
 * callback; the adapter itself never edits products.
 */
package com.velvenia.yueyouba.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.mine.ICollectCanael;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.view.CustomDialog1;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.activity.YueYouDetailActivity;
import com.velvenia.yueyouba.yueyou.adapter.DesInlandAdapter;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectListAdapter extends BaseAdapter {
	/**
	 * Backing list read on every bind and inside every click callback; the caller's list is held
	 * by reference, not copied, so its changes appear after the list is refreshed.
	 */
	private List<YueYouEntity> products;
	private Context mContext;
	/**
	 * Built once in the constructor from ImageUtils.config with 135 and reused for every avatar.
	 */
	private DisplayImageOptions roundOptions;
	/**
	 * Only passed on to each per-row DesInlandAdapter.
	 */
	private WindowManager wm;
	/**
	 * Receives the rendezvous id once the user confirms cancelling a favourite.
	 */
	private ICollectCanael mICollectCanael;
	/**
	 * Holds the most recently created dialog so that its buttons can dismiss it; each showNext
	 * call replaces it.
	 */
	private CustomDialog1 delLoadlingDialog;  //按钮弹出框
	/**
	 * Forwarded unchanged as the "type" extra to YueYouDetailActivity.
	 */
	private String type;  //从哪个模块进入的

	public CollectListAdapter(Context mContext, List<YueYouEntity> products,
			WindowManager wm, ICollectCanael mICollectCanael, String type) {
		this.mContext = mContext;
		this.products = products;
		this.mICollectCanael = mICollectCanael;
		roundOptions = ImageUtils.config(this.mContext,135);
		this.wm = wm;
		this.type= type;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return this.products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;
		// A new row inflates its layout and looks up its views once, while a recycled row gets
		// them back from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the layout_ attributes on the XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_list_item, null);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.iv_heard = (ImageView)convertView.findViewById(R.id.iv_heard);
			holder.gv_yueyou = (MyGridView)convertView.findViewById(R.id.gv_yueyou);
			holder.tv_liulan = (TextView)convertView.findViewById(R.id.tv_liulan);
			holder.tv_people_count = (TextView)convertView.findViewById(R.id.tv_people_count);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_chufa_city = (TextView)convertView.findViewById(R.id.tv_chufa_city);
			holder.iv_member_level = (ImageView)convertView.findViewById(R.id.iv_member_level);
			holder.tv_sex = (TextView)convertView.findViewById(R.id.tv_sex);
			holder.ll_yue_you_item = (LinearLayout)convertView.findViewById(R.id.ll_yue_you_item);
			holder.tv_cancel_collect = (TextView)convertView.findViewById(R.id.tv_cancel_collect);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_name.setText(products.get(position).getMember_nickname());
		ImageLoader.getInstance().displayImage(products.get(position).getMember_pic(), holder.iv_heard, roundOptions);

		// Set again on every bind because a recycled row would otherwise keep a listener bound to
		// the position it first showed.
		holder.iv_heard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nickname",products.get(position).getMember_nickname());
				intent.putExtra("member_id", products.get(position).getMember_id());
				intent.setClass(mContext,AuthorInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		holder.tv_cancel_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, only a toast appears and no dialog opens.
				if (NetworkUtil.isNetworkAvailable(mContext)) {
					showNext(products.get(position).getRendezvous_id());
				} else {
					ToastUtil.show(mContext, "请检查网络设置");
				}
			}
		});

		final List<String> photos = products.get(position).getPhotos();
		// A new grid adapter is created on every bind over this entity's photo list.
		DesInlandAdapter adapter = new DesInlandAdapter(mContext, photos,wm);
		holder.gv_yueyou.setAdapter(adapter);
		holder.tv_liulan.setText(products.get(position).getBrowsing_amount());
		holder.tv_people_count.setText(products.get(position).getEntry_amount());

		//出发日期转换
		String departureDate = DateUtils.dateToChinaStr(products.get(position).getDeparture_date());

		String content = departureDate+"  "+products.get(position).getDestination()+"  "+products.get(position).getContent();
		// Length of the coloured prefix: date, the first two spaces and the destination. For
		// example, a 6-character date and a 2-character destination give 6 + 2 + 2 = 10, which
		// covers indexes 0–9 and leaves the second separator and the content uncoloured.
		int start=departureDate.length()+products.get(position).getDestination().length()+2;
		ColorStateList csl = ColorStateList.valueOf(0xffffce00);
		SpannableStringBuilder style=new SpannableStringBuilder(content);
		//设置颜色 
		style.setSpan(new TextAppearanceSpan(null, 0, 0, csl , null),0, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		holder.tv_content.setText(style);

		// Relative time from now back to the entity's create_time, formatted by DateUtils.dateGap.
		String timeGap = DateUtils.dateGap(DateUtils.getCurrentTime(),products.get(position).getCreate_time());
		holder.tv_time.setText(timeGap);
		holder.tv_chufa_city.setText(products.get(position).getDeparture());

		//会员等级判断流程:1.先判断会员属性
		//2.其次判断会员等级
		if("1".equals(products.get(position).getMember_property())){
			if("1".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers1);
			}else if("2".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers2);
			}else if("3".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers3);
			}else if("4".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers4);
			}else if("5".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers5);
			}else if("6".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_travelers6);
			}
		}else if("2".equals(products.get(position).getMember_property())){
			if("1".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_show1);
			}else if("2".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_show2);
			}else if("3".equals(products.get(position).getMember_level())){
				holder.iv_member_level.setImageResource(R.drawable.home_icon_show3);
			}
		}else if("3".equals(products.get(position).getMember_property())){
			holder.iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
		}

		holder.tv_sex.setText(products.get(position).getMember_age());
		// Sex "1" gets the male icon and background and "2" the female ones; any other value
		// changes neither.
		if("1".equals(products.get(position).getMember_sex())){
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without them the icon has empty bounds and does not appear.
			Drawable nav_up=mContext.getResources().getDrawable(R.drawable.home_icon_male);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.tv_sex.setCompoundDrawables(nav_up, null, null, null); 
			holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_men));
		}else if("2".equals(products.get(position).getMember_sex())){
			Drawable nav_up=mContext.getResources().getDrawable(R.drawable.home_icon_woman);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.tv_sex.setCompoundDrawables(nav_up, null, null, null); 
			holder.tv_sex.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shap_bg_wmen));
		}

		//相约id
		final String rendezvous_id = products.get(position).getRendezvous_id();

		// A tap on a grid photo and a tap on the row both open the same detail screen for this
		// rendezvous.
		holder.gv_yueyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(mContext, YueYouDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type",type);
				mContext.startActivity(intent);
			}
		});
		
		holder.ll_yue_you_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, YueYouDetailActivity.class);
				intent.putExtra("rendezvous_id", rendezvous_id);
				intent.putExtra("type",type);
				mContext.startActivity(intent);
			}
		});
		return convertView;

	}

	/**
	 * Inflates the confirm layout, wires its two buttons, then creates, stores and shows a new
	 * CustomDialog1. Confirm calls cancelCollect with the given id and then dismisses, while the
	 * cancel button only dismisses. The listeners read delLoadlingDialog only when clicked, and by
	 * then it holds this dialog.
	 */
	public void showNext(final String rendezvous_id) { // 按钮弹出框
		// -----custom dialog
				View layout = LayoutInflater.from(mContext).inflate(R.layout.delete_loading_item, null);
				LinearLayout ll_dialog_confirm = (LinearLayout) layout.findViewById(R.id.ll_dialog_confirm);
				LinearLayout ll_dialog_cancel = (LinearLayout) layout.findViewById(R.id.ll_dialog_cancel);
				TextView tv_content = (TextView) layout.findViewById(R.id.tv_dialog_content);
				tv_content.setText("确定要取消收藏吗？");
				ll_dialog_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mICollectCanael.cancelCollect(rendezvous_id);
						if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
							delLoadlingDialog.dismiss();
						}
					}
				});
				ll_dialog_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
							delLoadlingDialog.dismiss();
						}
					}
				});

				delLoadlingDialog = new CustomDialog1(mContext, R.style.customDialog, layout);
				// A tap outside does not close the dialog, but the back key does.
				delLoadlingDialog.setCanceledOnTouchOutside(false);
				delLoadlingDialog.setCancelable(true);
				delLoadlingDialog.show();
			}
	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_name;                  //昵称
		ImageView iv_heard;				   //头像
		MyGridView gv_yueyou;              //相约图片gridview
		TextView  tv_liulan;               //浏览数
		TextView tv_people_count;          //多少人感兴趣
		TextView tv_content;			   //文本介绍
		TextView tv_time;				   //2分钟前发布
		TextView tv_chufa_city;			   //从哪个城市出发
		ImageView iv_member_level;         //会员级别
		TextView tv_sex;                   //性别，年龄
		LinearLayout ll_yue_you_item;             //item布局
		TextView tv_cancel_collect;        //取消收藏按钮
	}

}
