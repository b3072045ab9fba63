/*
 * Binds each BaseFine to a row with a title, an amount built from currency and amount, and up to
 * three labelled lines (reason, date billed, library) that hide when empty; a tap passes the bound
 * fee to the optional listener.
 */
package app.records.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import library.holds.BaseFine;

import java.util.List;

/**
 * Lists the patron's fees; each element must be a BaseFine. A tap hands the fee to the listener.
 */
public class FeesListAdapter extends RecyclerView.Adapter<FeesListAdapter.FeeViewHolder> {
    private final List<Object> items;
    private final FeesListListener listener;

    public class FeeViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView amountView;
        public final TextView reasonView;
        public final TextView dateView;
        public final TextView libraryView;
        public BaseFine item;

        public FeeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.fee_title_text_view);
            amountView = view.findViewById(R.id.fee_amount_text_view);
            reasonView = view.findViewById(R.id.fee_reason_text_view);
            dateView = view.findViewById(R.id.fee_date_text_view);
            libraryView = view.findViewById(R.id.fee_library_text_view);
        }
    }

    public FeesListAdapter(List<Object> items, FeesListListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_fee_item, parent, false);
        return new FeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeeViewHolder holder, int position) {
        // An element that is not a BaseFine throws ClassCastException here. The fee is kept on the
        // holder so the click handler sends the fee the recycled row currently shows.
        holder.item = (BaseFine) items.get(position);

        // A fee not tied to an item has no title; its reason stands in the title's place.
        String title = holder.item.getTitle();
        if (title == null || title.isEmpty()) {
            title = holder.item.getReason();
        }
        holder.titleView.setText(title);

        // A missing currency or amount becomes an empty string, so the format never prints the
        // word null.
        String currency = holder.item.getCurrency() != null ? holder.item.getCurrency() : "";
        String amount = holder.item.getAmount() != null ? holder.item.getAmount() : "";
        // trim removes whitespace left at either end of the formatted text, such as a gap where an
        // empty currency or amount would have stood.
        holder.amountView.setText(holder.itemView.getContext().getString(R.string.FEE_CELL_AMOUNT, currency, amount).trim());

        // The reason line shows whenever a reason exists, even when the reason already stands in
        // for the title.
        showLine(holder.reasonView, R.string.FEE_CELL_REASON, holder.item.getReason());
        showLine(holder.dateView, R.string.FEE_CELL_DATE_BILLED, holder.item.getDateBilled());
        showLine(holder.libraryView, R.string.FEE_CELL_LIBRARY, holder.item.getLibraryDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if (listener != null) {
                    listener.onFeeSelected(holder.item);
                }
            }
        });
    }

    /**
     * Shows the value in the labelled format, or hides the line when there is no value.
     */
    private void showLine(TextView view, int formatId, String value) {
        // An empty string is treated like null and hides the line.
        if (value == null || value.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            // Set to visible again because a recycled row may have been hidden for an earlier fee.
            view.setVisibility(View.VISIBLE);
            view.setText(view.getContext().getString(formatId, value));
        }
    }

    public interface FeesListListener {
        /**
         * Declared with Object, so receivers get the BaseFine as Object and must cast it back.
         */
        void onFeeSelected(Object item);
    }
}
