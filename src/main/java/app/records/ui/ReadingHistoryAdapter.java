/*
 * Binds each history entry into a row: the title is always set, while the author, checkout date,
 * item type and library lines show only when their values are non-empty. The row's item field is
 * reassigned on each bind and read by the click handler at tap time, so a tap reports the entry
 * the row currently shows. With no listener, taps do nothing. Label formats are resolved through
 * each TextView's own context, so the adapter holds no Context.
 */
package app.records.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import library.holds.HistoryItem;

import java.util.List;

/**
 * Lists the patron's reading history; each element must be a HistoryItem. A tap hands the item to
 * the listener.
 */
public class ReadingHistoryAdapter extends RecyclerView.Adapter<ReadingHistoryAdapter.HistoryViewHolder> {
    private final List<Object> items;
    private final ItemSelectionListener listener;

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView authorView;
        public final TextView checkoutDateView;
        public final TextView itemTypeView;
        public final TextView libraryView;
        public HistoryItem item;

        public HistoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.history_title_text_view);
            authorView = view.findViewById(R.id.history_author_text_view);
            checkoutDateView = view.findViewById(R.id.history_checkout_date_text_view);
            itemTypeView = view.findViewById(R.id.history_item_type_text_view);
            libraryView = view.findViewById(R.id.history_library_text_view);
        }
    }

    /**
     * The list is held by reference, so later changes to it appear only after the caller notifies
     * the adapter.
     */
    public ReadingHistoryAdapter(List<Object> items, ItemSelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_reading_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        // Any element that is not a HistoryItem throws ClassCastException here.
        holder.item = (HistoryItem) items.get(position);

        holder.titleView.setText(holder.item.getTitle());
        // Each of the four lines is set on every bind, so a reused row drops a value its previous
        // entry had and this one lacks.
        showLine(holder.authorView, R.string.HISTORY_CELL_AUTHOR, holder.item.getAuthor());
        showLine(holder.checkoutDateView, R.string.HISTORY_CELL_CHECKOUT_DATE, holder.item.getCheckoutDate());
        showLine(holder.itemTypeView, R.string.HISTORY_CELL_ITEM_TYPE, holder.item.getItemType());
        showLine(holder.libraryView, R.string.HISTORY_CELL_LIBRARY, holder.item.getLibraryDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(holder.item);
                }
            }
        });
    }

    /**
     * Shows the value in the labelled format, or hides the line when there is no value.
     */
    private void showLine(TextView view, int formatId, String value) {
        if (value == null || value.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // The view's own context resolves the format string, so no Context has to be passed to
            // the constructor.
            view.setText(view.getContext().getString(formatId, value));
        }
    }

    public interface ItemSelectionListener {
        void onItemSelected(Object item);
    }
}
