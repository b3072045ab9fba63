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

import library.holds.HoldItem;

import java.util.ArrayList;

/**
 * Lists the patron's holds; each element must be a HoldItem. The cancel button hands the hold back
 * to the listener, which asks before cancelling it.
 */
public class HoldsAdapter extends RecyclerView.Adapter<HoldsAdapter.HoldViewHolder> {
    private final ArrayList<Object> items;
    private final HoldsAdapterListener listener;
    private final Context context;

    public class HoldViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView statusView;
        public final TextView pickupView;
        public final TextView detailView;
        public final Button cancelButton;
        public HoldItem item;

        public HoldViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.hold_title_text_view);
            statusView = view.findViewById(R.id.hold_status_text_view);
            pickupView = view.findViewById(R.id.hold_pickup_text_view);
            detailView = view.findViewById(R.id.hold_detail_text_view);
            cancelButton = view.findViewById(R.id.hold_cancel_button);
        }
    }

    public HoldsAdapter(ArrayList<Object> items, HoldsAdapterListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HoldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_hold_item, parent, false);
        return new HoldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HoldViewHolder holder, int position) {
        // Every element must be a HoldItem, or this throws ClassCastException.
        holder.item = (HoldItem) items.get(position);
        if (!holder.item.isLoaded()) {
            // An e-book hold's title comes from its own request: the row is bound again when it's there.
            holder.item.load(new LoadCallback2() {
                @Override
                public void onFinish() {
                    // The answer can arrive after the row was recycled or removed. NO_POSITION
                    // means the holder is no longer in the list, so nothing is refreshed. The
                    // position is read at answer time, so a moved row refreshes where it is now.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }
            });
        }

        holder.titleView.setText(holder.item.getTitle());
        showLine(holder.statusView, R.string.HOLD_CELL_STATUS, holder.item.getStatus());
        showLine(holder.pickupView, R.string.HOLD_CELL_PICKUP_LIBRARY, holder.item.getPickupLibrary());
        // A hold waiting on the shelf shows until when it waits; one still in the queue shows its
        // place in it.
        if (holder.item.isAvailable()) {
            showLine(holder.detailView, R.string.HOLD_CELL_AVAILABLE_EXPIRES, holder.item.getAvailableExpires());
        } else {
            showLine(holder.detailView, R.string.HOLD_CELL_QUEUE_POSITION, holder.item.getQueuePosition());
        }

        // The holder's item is read at tap time, so a recycled row hands over the hold it shows
        // now. A null listener makes the tap do nothing.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHoldClicked(holder.item);
                }
            }
        });
    }

    /**
     * Shows the value in the labelled format, or hides the line when there is no value.
     */
    private void showLine(TextView view, int formatId, String value) {
        // Both null and empty hide the line. Visibility is set in both branches because a recycled
        // row may still be hidden.
        if (value == null || value.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(context.getString(formatId, value));
        }
    }

    public interface HoldsAdapterListener {
        /**
         * The item handed over is always a HoldItem.
         */
        void onHoldClicked(Object item);
    }
}
