/*
 * Hosts a two-page swipeable feed with a sliding underline and a publish button. initView builds
 * everything: it wires the tab clicks, creates a child-fragment adapter holding FootFragment1 and
 * FootFragment2, and keeps currentItem, the tab colors and the underline offset in step through
 * the pager listener and setMainTabStyle. The publish button checks for a stored login token, then
 * opens a popup whose two items start the footmark editor or the video publisher. A returned video
 * with result code 300 is turned into a marked thumbnail file before FootMarkVPActivity opens, and
 * any EventBus Event rebuilds the whole view.
 */
package com.velvenia.yueyouba.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.base.BaseFragment;
import com.velvenia.yueyouba.footmark.FootmarkPublicActivity;
import com.velvenia.yueyouba.footmark.activity.FootMarkVPActivity;
import com.velvenia.yueyouba.footmark.activity.FootVideoPubActivity;
import com.velvenia.yueyouba.home.adapter.DesFragmentStatePagerAdapter;
import com.velvenia.yueyouba.footmark.bean.Event;
import com.velvenia.yueyouba.footmark.fragment.FootFragment1;
import com.velvenia.yueyouba.footmark.fragment.FootFragment2;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.utils.BitmapUtil;
import com.velvenia.yueyouba.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class FootMarketFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Root view inflated in onCreateView; initView looks up every child through it, so it must be
     * set before initView runs.
     */
    private View            view;
    /**
     * Host activity saved in onAttach and used for the display size, preferences, popup and every
     * launched Intent.
     */
    private Activity        mActivity;
    private ImageView       iv_fabu;
    private ViewPager       mViewPager;
    private TextView        mTextView;
    private LinearLayout    mean_layout;
    /**
     * Popup returned by showPopupWindow2; kept so either menu item can dismiss it after starting
     * its activity.
     */
    private PopupWindow     popupWindow;
    /**
     * Index of the selected page, 0 or 1; it survives initView rebuilds, so a refresh reopens the
     * same page and underline position.
     */
    private int             currentItem;
    private FootFragment1   mZujiFragment1;
    private FootFragment2   mZujiFragment2;
    private TextView        latestTab;
    private TextView        featuredTab;
    private DesFragmentStatePagerAdapter mAdapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts until onDestroy, so onEventMainThread can run whenever an Event is
        // posted in that span.
        this.mActivity = activity;
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_foot_mark, container, false);
        initView();
        return view;
    }

    private void initView() {
        // 发布按钮
        iv_fabu = (ImageView) view.findViewById(R.id.iv_fabu);
        iv_fabu.setOnClickListener(this);

        // The popup content is inflated once per initView with no parent and reused by every
        // titleBarRightClick call, which reattaches its item listeners each time.
        mean_layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.switch_mean_item, null);

        //Tab切换
        view.findViewById(R.id.tab2).setOnClickListener(this);
        view.findViewById(R.id.tab3).setOnClickListener(this);

        //最新
        latestTab = (TextView) view.findViewById(R.id.tab_tv2);
        latestTab.setText("最新");

        //精选
        featuredTab = (TextView) view.findViewById(R.id.tab_tv3);
        featuredTab.setText("精选");

        //主界面下划线
        mTextView = (TextView) view.findViewById(R.id.guide);
        // Initial underline offset is half the screen width per page: on a 1080-pixel screen with
        // currentItem 1 it is 540, and scrolling the parent to -540 shifts the underline right by
        // that much.
        int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        int toScrollX = (screenWidth / 2) * currentItem;
        // Underline gets a fixed width of 225 pixels and a height of 3 dp converted with dip2px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(225, dip2px(3));
        mTextView.setLayoutParams(lp);
        View guideParent = (View) mTextView.getParent();
        guideParent.scrollTo(-toScrollX, 0);
        FragmentManager childFragmentManager = getChildFragmentManager();

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        mAdapter = new DesFragmentStatePagerAdapter(childFragmentManager);

        mZujiFragment1 = new FootFragment1();
        mZujiFragment2 = new FootFragment2();

        // The order here fixes the index mapping used everywhere else: page 0 is FootFragment1
        // under the latest tab, page 1 is FootFragment2 under the featured tab.
        mAdapter.addFragment(mZujiFragment1, "guonei");
        mAdapter.addFragment(mZujiFragment2, "jingwai");

        mViewPager = (ViewPager) view.findViewById(R.id.scenicSpotPager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentItem);
        setMainTabStyle(currentItem);
        // With only two pages, a limit of 2 keeps both page fragments alive while the user swipes.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The underline follows the finger: position plus fraction times its own width,
                // e.g. page 0 halfway across with width 225 gives 112, so the parent scrolls to
                // -112.
                int toScrollX = (int) ((position + positionOffset) * mTextView.getWidth());
                View guideParent = (View) mTextView.getParent();
                guideParent.scrollTo(-toScrollX, mTextView.getScrollY());
            }

            @Override
            public void onPageSelected(int position) {
                // Recording the page here keeps currentItem correct for swipes as well as tab
                // taps, so a later initView restores it.
                currentItem = position;
                setMainTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fabu:
                // Login is judged only by the token in the Login preferences; a missing key reads
                // as "" and sends the user to LoginActivity instead of the popup.
                SharedPreferences sp = mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE);
                String token = sp.getString("token", "");
                if ("".equals(token)) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    titleBarRightClick();
                }
                break;

            case R.id.tab2:
                // The color changes at once; setCurrentItem then fires onPageSelected, which
                // records currentItem and applies the same style again.
                setMainTabStyle(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab3:
                setMainTabStyle(1);
                mViewPager.setCurrentItem(1);

                break;
        }
    }

    /**
     * Only 0 and 1 are handled; any other flag leaves both tab colors as they were.
     */
    private void setMainTabStyle(int flag) {
        if (flag == 0){
            latestTab.setTextColor(getResources().getColor(R.color.main_color));
            featuredTab.setTextColor(getResources().getColor(R.color.lightgray));
        }else if (flag == 1){
            featuredTab.setTextColor(getResources().getColor(R.color.main_color));
            latestTab.setTextColor(getResources().getColor(R.color.lightgray));
        }
    }

    private void titleBarRightClick() {
        DisplayMetrics outMetrics = mActivity.getResources().getDisplayMetrics();
        // Popup sizes come from the display: on a 1080x1920 screen heightPix is 384 and widthPix
        // is 360, handed with 210 and the menu layout to the host's showPopupWindow2.
        int heightPix = outMetrics.heightPixels/5;

        View top = mActivity.findViewById(R.id.ll_top);
        top.getBottom();
        DisplayMetrics outMetrics1 = mActivity.getResources().getDisplayMetrics();
        int widthPix = outMetrics1.widthPixels/3;

        // The cast requires the host activity to be a BaseActivity.
        popupWindow= ((BaseActivity) mActivity).showPopupWindow2(
                mActivity.findViewById(R.id.ll_top),
                widthPix,
                210,
                mActivity,
                mean_layout,
                heightPix
        );

        RelativeLayout rl_1 = (RelativeLayout) mean_layout.findViewById(R.id.rl_1);
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FootmarkPublicActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        RelativeLayout rl_2 = (RelativeLayout) mean_layout.findViewById(R.id.rl_2);
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FootVideoPubActivity.class);
                //为intent添加额外的属性
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Started for a result with request code 500 so the chosen video comes back
                // through onActivityResult below.
                startActivityForResult(intent, 500);

                popupWindow.dismiss();
            }
        });
     }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is by result code, not request code; only 300 is acted on, and its data must
        // carry a videoUrl extra.
        switch (resultCode) {
            case 300:
                Bundle extras = data.getExtras();
                String url = extras.getString("videoUrl");
                //设置缩略图
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(url);
                // With no time argument the retriever returns a representative frame, which
                // becomes the thumbnail base.
                Bitmap videoPic = retriever.getFrameAtTime(); // 获取视频的一帧图片

                //为缩略图添加视频剪辑图标
                videoPic = BitmapUtil.centerSquareScaleBitmap(videoPic, 512);
                // The frame has just gone through centerSquareScaleBitmap with 512; the decoded
                // video_icon resource is then drawn at its center by createWaterMaskCenter.
                InputStream icon = getResources().openRawResource(R.drawable.video_icon);
                Bitmap mark = BitmapFactory.decodeStream(icon);
                try {
                    icon.close();
                    // The retriever is released only after the frame has been taken, inside the
                    // same try as closing the icon stream.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                videoPic = ImageUtils.createWaterMaskCenter(videoPic, mark);


                // A random UUID without dashes gives a 32-character hex name, so each result
                // writes a new file instead of overwriting an earlier thumbnail.
                String id = UUID.randomUUID().toString().replaceAll("-", "");//视频的缩略图
                // The file goes under the external storage root; this local path is what
                // FootMarkVPActivity receives as picUrl.
                String tuPath = Environment.getExternalStorageDirectory().getPath() + "/yueyouba/yueyouba/img/" + id + ".jpg";
                BitmapUtil.saveBitmap2(videoPic, tuPath);

                Intent intent = new Intent();
                intent.setClass(mActivity, FootMarkVPActivity.class);
                intent.putExtra("videoUrl", url);
                intent.putExtra("picUrl", tuPath);
                startActivity(intent);
                break;

            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除事件绑定
        EventBus.getDefault().unregister(this);
    }
    //在主线程中执行
    public void onEventMainThread(Event event) {
        // Any posted Event rebuilds the views, adapter and both page fragments from scratch while
        // keeping currentItem.
        initView();
    }
}
