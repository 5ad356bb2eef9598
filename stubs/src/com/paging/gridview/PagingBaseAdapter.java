/*
 * Stand-in for paging-gridview's PagingBaseAdapter: a BaseAdapter over a list of items to which
 * PagingGridView.onFinishLoading appends each further page.
 */
package com.paging.gridview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {
    protected List<T> items;

    public PagingBaseAdapter(List<T> items) {
        this.items = new ArrayList<T>(items);
    }

    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
