/*
 * Header or footer view built entirely in code: an icon or spinner next to a main label and an
 * optional second line. PullToRefreshBase drives it through pullToRefresh, releaseToRefresh,
 * refreshing and reset. Each of these only changes what is shown. The public setters only store
 * new labels, which appear at the next matching call.
 */
package com.velvenia.yueyouba.refresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的头部和尾部（代码构建，不需要资源）
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ImageView image;
    private final ProgressBar progress;
    private final TextView label;
    private final TextView subLabel;
    private CharSequence pullLabel, releaseLabel, refreshingLabel;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        // 24 dp in pixels; at density 2.0 this is 48 px, used for both the icon and the spinner.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(image, new LayoutParams(size, size));
        addView(progress, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        label = new TextView(context);
        subLabel = new TextView(context);
        subLabel.setVisibility(View.GONE);
        texts.addView(label);
        texts.addView(subLabel);
        addView(texts);
        // Only the pull and release texts differ between header and footer.
        pullLabel = header ? "下拉刷新" : "上拉加载更多";
        releaseLabel = header ? "松开刷新" : "松开加载更多";
        refreshingLabel = "正在加载...";
        // Starts in the idle look: pull text shown, icon visible, spinner hidden.
        reset();
    }

    void pullToRefresh() {
        label.setText(pullLabel);
    }

    void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    /**
     * Swaps the icon for the spinner; reset swaps them back.
     */
    void refreshing() {
        label.setText(refreshingLabel);
        image.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    void reset() {
        label.setText(pullLabel);
        image.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        // Stored only; it is shown the next time refreshing() runs.
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        // The second line is hidden for null or empty text, so it takes no space.
        subLabel.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        label.setTypeface(tf);
    }
}
