// Stand-in for the cover flow widget of the it.moondroid.coverflow library (FeatureCoverFlow), which
// no registry serves. It shows the adapter's views side by side in a horizontal scroller, each one
// cover wide and high; the search screen's new-titles flow uses only setAdapter, setCoverWidth and
// setCoverHeight. Taps are handled by the adapter's own views.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class FeatureCoverFlow extends HorizontalScrollView {

    private final LinearLayout row;
    private Adapter adapter;
    private int coverWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int coverHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public FeatureCoverFlow(Context context) {
        this(context, null);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
        fill();
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
        fill();
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        // Each cover appears once in a plain scroll; the real widget loops the covers endlessly.
        for (int i = 0; i < adapter.getCount(); i++) {
            View cover = adapter.getView(i, null, row);
            row.addView(cover, new LinearLayout.LayoutParams(coverWidth, coverHeight));
        }
    }
}
