/*
 * Feeds a RecyclerView of format rows from a list that the constructor makes non-null. If that
 * list is empty, the constructor calls onFormatsFailed at once, while the adapter is still being
 * built and before any row exists. Each bound row shows the element's title and an icon derived
 * from its key, and a tap passes that key to onFormatsReady.
 */
package app.records.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.MediaTypeInfo;

import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the formats of an e-book for checkout or download; each element must be a MediaTypeInfo,
 * and a tap reports that format's key (its format id). A null or empty list is reported to the
 * listener as a failure, since there is nothing to choose.
 */
public class FormatListAdapter extends RecyclerView.Adapter<FormatListAdapter.FormatViewHolder> {
    private final List<Object> items;
    private final FormatSelectionListener listener;

    public class FormatViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView iconView;
        /**
         * Reassigned on every bind, and read by the click handler only at tap time, so a tap
         * reports the format the row shows at that moment.
         */
        public MediaTypeInfo format;

        public FormatViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.ebook_format_title_text_view);
            iconView = view.findViewById(R.id.ebook_format_icon_view);
        }
    }

    public FormatListAdapter(List<Object> formats, FormatSelectionListener listener) {
        // With an empty list in place of null, getItemCount and the empty check below run without
        // a null test.
        this.items = formats != null ? formats : new ArrayList<Object>();
        this.listener = listener;

        // With a null listener an empty list is just shown as no rows, and no failure is reported.
        if (items.isEmpty() && listener != null) {
            listener.onFormatsFailed("No formats available");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FormatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ebook_format_item, parent, false);
        return new FormatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FormatViewHolder holder, int position) {
        // Any element that is not a MediaTypeInfo throws ClassCastException here.
        holder.format = (MediaTypeInfo) items.get(position);

        holder.titleView.setText(holder.format.getMediaTitle());
        // The icon takes three steps: the key gives a label, the label gives a drawable resource
        // id, and that id is set on the image.
        holder.iconView.setImageResource(holder.format.getIconResource(holder.format.getMediaLabel(holder.format.getMediaKey())));
        // Setting a new listener on each bind replaces the one a recycled row held for its
        // previous position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFormatsReady(holder.format.getMediaKey());
            }
        });
    }

    public interface FormatSelectionListener {
        void onFormatsReady(String formatId);
        void onFormatsFailed(String message);
    }
}
