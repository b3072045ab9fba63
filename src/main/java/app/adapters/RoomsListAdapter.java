/*
 * Shows rooms as RecyclerView rows with a title and a summary, and passes the tapped row's room to
 * the listener given at construction. The list is kept by reference, so the caller must notify the
 * adapter after changing it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import app.content.RoomInfo;

import java.util.List;

public class RoomsListAdapter extends RecyclerView.Adapter<RoomsListAdapter.RoomViewHolder> {
    public interface RoomListClickListener {
        void onRoomClick(RoomInfo room);
    }

    private final List<RoomInfo> rooms;
    private final RoomListClickListener listener;

    public RoomsListAdapter(List<RoomInfo> items, RoomListClickListener listener) {
        rooms = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public void onBindViewHolder(final RoomViewHolder holder, int position) {
        // The holder keeps the bound room because the click handler reads it only when the tap
        // happens, so a recycled row reports the room it shows now.
        holder.room = rooms.get(position);
        holder.titleView.setText(rooms.get(position).getTitle());
        holder.descriptionView.setText(rooms.get(position).getSummary());
        // Each bind replaces the previous handler on the row view.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; taps then do nothing.
                if (null != listener) {
                    // Notify the listener that an item has been selected.
                    listener.onRoomClick(holder.room);
                }
            }
        });
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_room_item, parent, false);
        return new RoomViewHolder(view);
    }

    public class RoomViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView titleView;
        public final TextView descriptionView;
        public RoomInfo room;

        public RoomViewHolder(View view) {
            super(view);
            this.view = view;
            titleView = (TextView) view.findViewById(R.id.room_title);
            descriptionView = (TextView) view.findViewById(R.id.room_description);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
