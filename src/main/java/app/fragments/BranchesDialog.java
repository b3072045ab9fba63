/*
 * Shows the branch list in a title-less dialog and wires each row to the selection listener passed
 * to newInstance. The listener is held only in a field, and the rows are read from
 * BranchLookup.getAccounts() when the view is built.
 */
package app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import app.init.AnalyticsEvents;
import app.init.BranchLookup;
import app.records.ui.BranchesAdapter;

/**
 * Dialog for displaying Library Branches sites list
 */
public class BranchesDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private BranchesAdapter.BranchSelectionListener listener;
    private BranchesAdapter adapter;

    public static BranchesDialog newInstance(
            BranchesAdapter.BranchSelectionListener listener) {
        BranchesDialog dialogFragment = new BranchesDialog();
        dialogFragment.listener = listener;
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_branch_list, container, false);

        recyclerView = v.findViewById(R.id.branches_list_view);

        // An adapter is set only when there are accounts; with none, the list has no adapter and
        // stays blank.
        if (BranchLookup.getAccounts().size() != 0) {
            adapter = new BranchesAdapter(BranchLookup.getAccounts(), listener);
            recyclerView.setAdapter(adapter);
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("BranchesModal");
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        if (window != null) {
            // Removing the title bar works here because onCreateDialog runs before the dialog's
            // content is set, and requestFeature requires that order.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return d;
    }

}
