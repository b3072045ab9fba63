/*
 * Shows a list of media formats as rows with a title and an icon, and reports which format the
 * user taps. Each bind stores the row's MediaTypeInfo in its holder. The click handler reads that
 * stored format when the row is tapped and passes its media type string to the FormatClickListener
 * given at construction.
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

public class EResourceFormatsAdapter extends RecyclerView.Adapter<EResourceFormatsAdapter.FormatViewHolder> {
    /**
     * The caller's list is held by reference, not copied; each element must be a MediaTypeInfo or
     * binding fails with a ClassCastException.
     */
    private final List<Object> items;
    private final FormatClickListener listener;

    public class FormatViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;
        public final ImageView iconView;
        /**
         * Set on every bind, so a recycled holder reports the format of the row it currently
         * shows.
         */
        public MediaTypeInfo format;

        public FormatViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.eResource_format_title_text_view);
            iconView = view.findViewById(it.moondroid.coverflow.R.id.icon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public EResourceFormatsAdapter(List<Object> eResourceFormats, FormatClickListener listener) {
        items = eResourceFormats;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FormatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_eresource_format_item, parent, false);
        return new FormatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FormatViewHolder holder, int position) {

        holder.format = (MediaTypeInfo) items.get(position);

        holder.titleView.setText(holder.format.getMediaTitle());
        holder.titleView.setText(holder.format.getMediaTitle());
        // The icon is found in steps: the media key gives a label, and that label selects the
        // drawable resource id.
        int icon = holder.format.getIconResource(holder.format.getMediaLabel(holder.format.getMediaKey()));
        holder.iconView.setImageResource(icon);
        // The handler reads holder.format at tap time rather than at bind time, so after recycling
        // it reports the row's current format.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFormatClick(holder.format.getMediaType());
            }
        });

    }

    public interface FormatClickListener {
        void onFormatClick(String format);
    }
}
