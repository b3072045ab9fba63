/*
 * Uses the same row layout and binding as FormatListAdapter: the element's title, and an icon
 * derived from its key. Unlike that adapter, it takes the list as given, with no empty check or
 * failure report. A tap calls onAccessGranted with the format's key.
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

import java.util.List;

/**
 * Lists the formats a checked-out e-book can be opened in; each element must be a MediaTypeInfo,
 * and a tap grants access to that format by reporting its key (its format id).
 */
public class ResourceFormatsAdapter extends RecyclerView.Adapter<ResourceFormatsAdapter.FormatViewHolder> {
    private final List<Object> items;
    private final ResourceFormatsListener listener;

    public class FormatViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView iconView;
        public MediaTypeInfo format;

        public FormatViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.ebook_format_title_text_view);
            iconView = view.findViewById(R.id.ebook_format_icon_view);
        }
    }

    public ResourceFormatsAdapter(List<Object> formats, ResourceFormatsListener listener) {
        // An empty list simply shows no rows; no callback reports it.
        this.items = formats;
        this.listener = listener;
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
        // Reassigned on every bind, and read by the click handler at tap time, so a tap reports
        // the format the row shows at that moment.
        holder.format = (MediaTypeInfo) items.get(position);

        holder.titleView.setText(holder.format.getMediaTitle());
        // The key gives a label, the label gives a drawable resource id, and that id is set as the
        // icon.
        holder.iconView.setImageResource(holder.format.getIconResource(holder.format.getMediaLabel(holder.format.getMediaKey())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the format key is passed on; opening the format in that form is left to the
                // listener.
                listener.onAccessGranted(holder.format.getMediaKey());
            }
        });
    }

    public interface ResourceFormatsListener {
        void onAccessGranted(String formatId);
    }
}
