/*
 * Binds one row per BranchRef, with its radio button mirroring BranchLookup.isSelected; a tap on a
 * row or its button passes that branch to BranchLookup.setSelectedAccount, redraws every row so
 * the check marks follow the stored choice, and then calls the optional listener.
 */
package app.records.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.BranchRef;
import app.init.BranchLookup;

import com.stacksdiscovery.jplib.R;

import java.util.List;

/**
 * Lists the library's branches for the pickup choice; the selected one is marked. A tap makes
 * the branch the pickup branch and tells the listener.
 */
public class BranchesAdapter extends RecyclerView.Adapter<BranchesAdapter.BranchViewHolder> {
    private final List<BranchRef> items;
    private final BranchSelectionListener listener;

    public class BranchViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final RadioButton selectedView;
        public BranchRef item;

        public BranchViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.branch_name_text_view);
            selectedView = view.findViewById(R.id.branch_selected_radio_button);
        }
    }

    public BranchesAdapter(List<BranchRef> items, BranchSelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BranchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_branch_item, parent, false);
        return new BranchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BranchViewHolder holder, int position) {
        // Holders are recycled, so the branch is stored on the holder at each bind and the click
        // handler reads it from there, always acting on the branch the row currently shows.
        holder.item = items.get(position);

        holder.nameView.setText(holder.item.getBranchName());
        holder.selectedView.setChecked(BranchLookup.isSelected(holder.item));

        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchLookup.setSelectedAccount(holder.item);
                // Rebinding all rows makes each radio button re-read BranchLookup.isSelected, so
                // both the button just tapped and any earlier checked one show the stored choice.
                notifyDataSetChanged();
                // The listener may be null; the selection is stored either way.
                if (listener != null) {
                    listener.onBranchSelected();
                }
            }
        };
        holder.itemView.setOnClickListener(select);
        // A RadioButton handles its own taps, so the row's click listener would not fire for them;
        // without this a tap on the button would change its check mark without storing the branch.
        holder.selectedView.setOnClickListener(select);
    }

    public interface BranchSelectionListener {
        void onBranchSelected();
    }
}
