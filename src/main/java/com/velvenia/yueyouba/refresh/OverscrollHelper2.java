package com.velvenia.yueyouba.refresh;

import com.velvenia.yueyouba.utils.IscY;

/**
 * 把PullToRefreshScrollView里ScrollView的滚动位置交给登记的IscY（最后登记的生效）
 */
public class OverscrollHelper2 {
    private static IscY listener;

    public void setOnScListener(IscY l) {
        listener = l;
    }

    static void onScrollChanged(int scrollY) {
        if (listener != null) {
            listener.scY(scrollY);
        }
    }
}
