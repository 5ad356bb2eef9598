/*
 * Stand-in for paging-gridview's PagingGridView: a GridView that asks its Pagingable listener for
 * more items when scrolled to the end while it has more items and is not loading already;
 * onFinishLoading appends the new items to its PagingBaseAdapter. A scroll listener set on it
 * still gets every scroll event.
 */
package com.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

public class PagingGridView extends GridView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private OnScrollListener userScrollListener;
    private OnScrollListener pagingScrollListener;

    public PagingGridView(Context context) {
        super(context);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        pagingScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null)
                    userScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null)
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (pagingableListener != null && hasMoreItems && !isLoading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    setIsLoading(true);
                    pagingableListener.onLoadMoreItems();
                }
            }
        };
        super.setOnScrollListener(pagingScrollListener);
    }

    /** The listener gets every scroll event, passed on by the paging check's own listener. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
        // setting it again tells both listeners the current scroll state at once, as GridView does
        super.setOnScrollListener(pagingScrollListener);
    }

    public void setPagingableListener(Pagingable listener) {
        pagingableListener = listener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /** Ends a load: keeps paging only while hasMoreItems, and appends newItems to the adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);
        ListAdapter adapter = getAdapter();
        if (newItems != null && adapter instanceof PagingBaseAdapter)
            ((PagingBaseAdapter) adapter).addMoreItems(newItems);
    }
}
