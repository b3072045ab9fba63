/*
 * Binds each loan row from the current list; a loan that is not yet loaded starts its own load,
 * and its row is redrawn when that load finishes. The useWebApi flag, fixed at construction,
 * decides which lines and buttons every row shows. The due and checkout dates show in both modes;
 * the library and renewal lines show only without useWebApi, and the read and return buttons only
 * with it. setItems swaps the whole list and redraws every row. Each button passes the row's
 * current loan to the listener at tap time.
 */
package app.records.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import callbacks2.LoadCallback2;

import library.holds.BaseLoan;

import java.util.ArrayList;

/**
 * Lists the patron's loans; each element must be a BaseLoan. Every loan offers a renew button;
 * e-book loans (useWebApi) offer read and return buttons too.
 */
public class ItemsOutAdapter extends RecyclerView.Adapter<ItemsOutAdapter.ItemOutViewHolder> {
    /**
     * Not final, because setItems replaces the list.
     */
    private ArrayList<Object> items;
    private final ItemsOutAdapterListener listener;
    /**
     * Read on every bind; because it is fixed, every row in the list is shown in the same mode.
     */
    private final Boolean useWebApi;
    private final Context context;

    public class ItemOutViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView dueDateView;
        public final TextView checkoutDateView;
        public final TextView libraryView;
        public final TextView renewalsView;
        public final Button renewButton;
        public final Button readButton;
        public final Button returnButton;
        /**
         * Reassigned on each bind; the three click handlers read it when tapped, not when they
         * were set.
         */
        public BaseLoan item;

        public ItemOutViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.items_out_title_text_view);
            dueDateView = view.findViewById(R.id.items_out_due_date_text_view);
            checkoutDateView = view.findViewById(R.id.items_out_checkout_date_text_view);
            libraryView = view.findViewById(R.id.items_out_library_text_view);
            renewalsView = view.findViewById(R.id.items_out_renewals_text_view);
            renewButton = view.findViewById(R.id.items_out_renew_button);
            readButton = view.findViewById(R.id.items_out_read_button);
            returnButton = view.findViewById(R.id.items_out_return_button);
        }
    }

    public ItemsOutAdapter(ArrayList<Object> items, ItemsOutAdapterListener listener, Boolean useWebApi, Context context) {
        this.items = items;
        this.listener = listener;
        this.useWebApi = useWebApi;
        this.context = context;
    }

    /**
     * Replaces the shown loans with the given page.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
        // A new page can differ at any position, so every row is rebound rather than a range being
        // updated.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemOutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_items_out_item, parent, false);
        return new ItemOutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemOutViewHolder holder, int position) {
        // Any element that is not a BaseLoan throws ClassCastException here.
        holder.item = (BaseLoan) items.get(position);
        if (!holder.item.isLoaded()) {
            // An e-book loan's title comes from its own request: the row is bound again when it's there.
            holder.item.load(new LoadCallback2() {
                @Override
                public void onFinish() {
                    // The load can finish after the row has left the list; the adapter position is
                    // then NO_POSITION and nothing is redrawn. Otherwise, the row's current
                    // position is refreshed, which binds it again with the loaded title.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }
            });
        }

        holder.titleView.setText(holder.item.getTitle());
        showLine(holder.dueDateView, R.string.ITEMS_OUT_CELL_DUE_DATE, holder.item.getDueDate());
        showLine(holder.checkoutDateView, R.string.ITEMS_OUT_CELL_CHECKOUT_DATE, holder.item.getCheckoutDate());

        // Both branches set all five mode-dependent views explicitly, so a row's visibility never
        // depends on what it showed before it was reused.
        if (useWebApi) {
            // In this mode the library and renewal lines are hidden outright, whatever values the
            // loan holds.
            holder.libraryView.setVisibility(View.GONE);
            holder.renewalsView.setVisibility(View.GONE);
            holder.renewButton.setVisibility(View.VISIBLE);
            holder.readButton.setVisibility(View.VISIBLE);
            holder.returnButton.setVisibility(View.VISIBLE);
        } else {
            // Here these lines show only when the loan has a non-empty value for them.
            showLine(holder.libraryView, R.string.ITEMS_OUT_CELL_LIBRARY, holder.item.getLibraryDescription());
            showLine(holder.renewalsView, R.string.ITEMS_OUT_CELL_RENEWALS, holder.item.getRenewals());
            holder.renewButton.setVisibility(View.VISIBLE);
            holder.readButton.setVisibility(View.GONE);
            holder.returnButton.setVisibility(View.GONE);
        }

        // The listener is read at click time; a detached fragment hands in null and the taps do
        // nothing.
        holder.renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRenewRequested(holder.item);
                }
            }
        });
        holder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReadRequested(holder.item);
                }
            }
        });
        holder.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReturnRequested(holder.item);
                }
            }
        });
    }

    /**
     * Shows the value in the labelled format, or hides the line when there is no value.
     */
    private void showLine(TextView view, int formatId, String value) {
        // GONE drops the line's space, so a missing date or count leaves no blank gap in the row.
        if (value == null || value.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // The value fills the placeholder of the labelled format; for example, a due date is
            // shown inside the ITEMS_OUT_CELL_DUE_DATE text.
            view.setText(context.getString(formatId, value));
        }
    }

    public interface ItemsOutAdapterListener {
        void onRenewRequested(BaseLoan item);
        void onReadRequested(BaseLoan item);
        void onReturnRequested(BaseLoan item);
    }
}
