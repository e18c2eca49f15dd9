/*
 * Abstract text source for a rolling text view: subclasses turn one item into text, getText(index)
 * applies that to the item at index, and a null list counts as empty.
 */
package com.velvenia.yueyouba.home.adapter;

import java.util.List;

/**
 * VerticalRollingTextView的数据
 */
public abstract class DataSetAdapter<T> {
    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    protected abstract CharSequence text(T t);

    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public CharSequence getText(int index) {
        return text(data.get(index));
    }
}
