/*
 * Feeds a pager with banner pages built from a list of AvdEntity records, reporting an effectively
 * unbounded page count and mapping each pager position back onto the list with a modulo so paging
 * keeps going past the last entry. Each page inflates the banner layout and loads the entry's
 * picture through ImageLoader, using display options built once in the constructor. Its click
 * handler first checks the network; it then either opens the entry's web URL in a browser or
 * starts EventActivity with the entry's activity details.
 */
package com.velvenia.yueyouba.yueyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.event.activity.EventActivity;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.yueyou.bean.AvdEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播图显示
 */

public class BannerlAdapter extends PagerAdapter {
    private Context mContext;
    private List<AvdEntity> avdEntitys;
    private DisplayImageOptions options;

    public BannerlAdapter(List<AvdEntity> avdEntitys, Context mContext) {
        super();
        this.mContext = mContext;
        this.avdEntitys = avdEntitys;
        // Display options are created once here and shared by every page this adapter builds.
        options = ImageUtils.config(this.mContext,0);
    }

    @Override
    public int getCount() {
        // The real entry is picked with position modulo list size in instantiateItem, so the list
        // must be non-empty or that modulo throws.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(mContext, R.layout.homepage_banner, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.bannerImage);
        // With 3 entries, pager position 7 gives 7 % 3 = 1, the second entry, so pages repeat in a
        // loop.
        final AvdEntity avdEntity = avdEntitys.get(position % avdEntitys.size());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    // A non-empty web URL takes priority and goes to the external browser; only an
                    // empty one falls through to the in-app event page.
                    if(!"".equals(avdEntity.getWebURL())){
                        downloadByBrowser(avdEntity.getWebURL());
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("url", avdEntity.getActivityURL());
                        intent.putExtra("title", avdEntity.getActivityName());
                        intent.putExtra("dec", avdEntity.getActivityName());
                        intent.putExtra("pic", avdEntity.getListPic());
                        intent.putExtra("shareURL", avdEntity.getShareURL());
                        intent.setClass(mContext, EventActivity.class);
                        mContext.startActivity(intent);
                    }
                } else {
                    ToastUtil.show(mContext, "请检查网络设置");
                }
            }
        });

        ImageLoader.getInstance().displayImage(avdEntity.getListPic(), imageView, options);
        // The same inflated view is added to the container and returned as the page key, which
        // isViewFromObject matches by identity and destroyItem later removes.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    private void downloadByBrowser(String url) {
        // ACTION_VIEW plus CATEGORY_BROWSABLE lets any installed app that can open the parsed URL
        // handle it.
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.addCategory(Intent.CATEGORY_BROWSABLE);
        action.setData(Uri.parse(url));
        mContext.startActivity(action);
    }
}
