/*
 * Shows a list of volume strings in a RecyclerView, one inflated row per entry, and reports a
 * tapped row's string to the VolumeListener. The list is kept by reference, so changes to it show
 * only after the usual adapter notify calls.
 */
package app.volumes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import java.util.List;

public class VolumeListAdapter extends RecyclerView.Adapter<VolumeListAdapter.VolumeViewHolder> {

    private final List<String> volumes;
    private final VolumeListener listener;

    public interface VolumeListener {
        void onVolumeClick(String volume);
    }

    public VolumeListAdapter(List<String> items, VolumeListener listener) {
        volumes = items;
        this.listener = listener;
    }

    @Override
    public VolumeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_volume_item, parent, false);
        return new VolumeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VolumeViewHolder holder, int position) {
        // Storing the string in the holder lets the click listener report whatever the recycled
        // holder is bound to now, not the item it had when the listener was made.
        holder.volume = volumes.get(position);
        holder.textView.setText(volumes.get(position));

        // A new listener replaces the old one on each bind. With a null VolumeListener, taps are
        // ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the listener that an item has been selected.
                    listener.onVolumeClick(holder.volume);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return volumes.size();
    }

    public class VolumeViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView textView;
        public String volume;

        public VolumeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.volume_text_view);
        }

        @Override
        public String toString() {
            // Appends the row's displayed text to the default description.
            return super.toString() + " '" + textView.getText() + "'";
        }
    }
}
