/*
 * RecyclerView that calls a NextPageListener when the last loaded result scrolls into view. It
 * uses the public pager field to tell whether a search is running, whether more results exist and
 * how many are loaded.
 */
package com.oblania.stacksmobile.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.NextPageListener;
import callbacks2.PagingListener;

public class ScrollToNextPageRecyclerView extends RecyclerView {

    /**
     * Must be set before the first scroll event after addNextPageListener, because onScrolled
     * reads it without a null check.
     */
    public PagingListener pager;

    public ScrollToNextPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addNextPageListener(final NextPageListener nextPageListener) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                if (!pager.isSearching() && pager.hasMoreResults()) {
                    Integer lastItemPosition = pager.getResultCount() - 1;
                    if (layoutManager != null) {
                        Integer lastVisible = layoutManager.findLastVisibleItemPosition();
                        // With 20 results the last index is 19, so the listener fires once item 19
                        // is visible, and it fires again on later scrolls until the pager reports
                        // searching.
                        if (lastVisible.equals(lastItemPosition) && lastVisible != RecyclerView.NO_POSITION) {
                            nextPageListener.onNextPage();
                        }
                    }
                }
            }
        });
    }

}
