/*
 * Shows forms in a list. onCreateView builds the views and calls loadData, which shows the
 * progress bar and asks FormsListener to load, passing this fragment as the ResultsListener. The
 * answer comes back through onResults or onError; both hide the progress bar and choose between
 * the list and the empty label. Row clicks return to this same fragment through listener, which
 * onAttach sets and onDetach clears.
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

import app.adapters.FormsListAdapter;
import app.callback.ResultsListener;
import app.init.AnalyticsEvents;
import app.content.FormItem;
import app.search.sources.FormsListener;

/**
 * Fragment displays list of Forms from API
 */
public class FormsListFragment extends Fragment implements FormsListAdapter.FormClickListener, ResultsListener {

    private RecyclerView recyclerView;
    private FormsListAdapter.FormClickListener listener;
    private ProgressBar progressBar;
    private TextView emptyLabel;

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        FormsListener.start(this);
    }

    public static FormsListFragment newInstance() {

        FormsListFragment fragment = new FormsListFragment();
        return fragment;
    }

    /**
     * A new adapter replaces the previous one on every delivery; an empty list hides the list and
     * shows the empty label instead.
     */
    @Override
    public void onResults(List<FormItem> results) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setAdapter(new FormsListAdapter(results, this.listener));

        if (results.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFormClick(FormItem form) {
        // The view is tracked by title even when the form has no URL; only a non-null, non-empty
        // URL is opened.
        AnalyticsEvents.trackFormViewed(form.getTitle());
        if (form.getUrl() != null && !form.getUrl().isEmpty()) {
            FormsListener.openUrl(form.getUrl(), getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView runs, so adapters built in onResults while the fragment is
        // attached get a non-null click listener.
        this.listener = this;
    }

    @Override
    public void onError(String message) {
        // The message is not shown; a failure looks the same to the user as an empty result.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        emptyLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("Forms");
        View view = inflater.inflate(R.layout.fragment_form_list, container, false);
        this.emptyLabel = view.findViewById(R.id.no_forms_label);
        this.progressBar = view.findViewById(R.id.forms_progress);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.forms_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        loadData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
