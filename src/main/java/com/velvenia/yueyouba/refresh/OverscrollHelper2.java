/*
 * Passes scroll positions to one registered IscY listener. The static field is shared by every
 * instance, so each call to setOnScListener replaces the listener registered before it.
 */
package com.velvenia.yueyouba.refresh;

import com.velvenia.yueyouba.utils.IscY;

import java.lang.ref.WeakReference;

/**
 * 把PullToRefreshScrollView里ScrollView的滚动位置交给登记的IscY（最后登记的生效）
 */
public class OverscrollHelper2 {
    /**
     * Held weakly, so a registered listener can still be collected; once that happens, scroll
     * positions are dropped.
     */
    private static WeakReference<IscY> listener;

    public void setOnScListener(IscY l) {
        listener = new WeakReference<>(l);
    }

    /**
     * Package-private static entry point, called with the vertical scroll offset.
     */
    static void onScrollChanged(int scrollY) {
        IscY l = listener == null ? null : listener.get();
        if (l != null) {
            l.scY(scrollY);
        }
    }
}
