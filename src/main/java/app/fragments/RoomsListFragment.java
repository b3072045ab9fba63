/*
 * Shows rooms in a list. onCreateView builds the views and calls loadData, which shows the
 * progress bar and registers this fragment as the RecordListener of SearchController2. Records
 * then arrive in onRecords, or a message arrives in onMessage; each hides the progress bar and
 * chooses between the list and the empty label. Row clicks return to this fragment through
 * listener, which onAttach sets and onDetach clears.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import java.util.List;

import app.adapters.RoomsListAdapter;
import app.callback.RecordListener;
import app.init.AnalyticsEvents;
import app.content.RoomInfo;
import app.search.sources.SearchController2;

/**
 * Simple Fragment to display Rooms list from API
 */
public class RoomsListFragment extends Fragment implements RoomsListAdapter.RoomListClickListener, RecordListener {

    private RecyclerView recyclerView;
    private RoomsListAdapter.RoomListClickListener listener;
    private ProgressBar progressBar;
    private TextView emptyLabel;

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // Only registers the callback, so the progress bar stays visible until SearchController2
        // delivers records or a message.
        SearchController2.setCallback(this);
    }

    public static RoomsListFragment newInstance() {
        RoomsListFragment fragment = new RoomsListFragment();
        return fragment;
    }

    @Override
    public void onRecords(List<RoomInfo> roomInfo) {
        progressBar.setVisibility(View.GONE);
        // A fresh adapter replaces the previous one on each delivery; an empty list is hidden
        // behind the empty label.
        recyclerView.setAdapter(new RoomsListAdapter(roomInfo, this.listener));

        if (roomInfo.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView, so adapters built in onRecords while the fragment is attached
        // get a click listener.
        this.listener = this;
    }

    @Override
    public void onRoomClick(RoomInfo room) {
        AnalyticsEvents.trackRoomViewed(room.getTitle());
        // Every click is tracked, but a web page opens only for a non-null, non-empty URL.
        if (room.getUrl() != null && !room.getUrl().isEmpty()) {
            SearchController2.openWebPage(room.getUrl(), getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("Rooms");
        View view = inflater.inflate(R.layout.fragment_room_list, container, false);
        this.emptyLabel = view.findViewById(R.id.no_rooms_label);
        this.progressBar = view.findViewById(R.id.rooms_progress);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rooms_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        loadData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onMessage(String message) {
        // Treated as a failure: the message text is not shown, only the empty label.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        emptyLabel.setVisibility(View.VISIBLE);
    }
}
