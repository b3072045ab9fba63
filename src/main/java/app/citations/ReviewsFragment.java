/*
 * Shows the reviews for one record as a list, with a progress bar while loading and a label when
 * there are none. onCreateView finds the views, picks the ISBN and passes it to ProviderRouter
 * with this fragment as the callback. onListResult or onError later hides the progress bar and
 * shows either the list or the label.
 */
package app.citations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.stacksdiscovery.jplib.R;

import app.config.BaseRecord;
import app.init.AnalyticsEvents;
import app.records.ui.ReviewsAdapter;
import provider.dispatch.ProviderCallback;
import provider.dispatch.ProviderRouter;

/**
 * Shows reviews for one record, fetched through ProviderRouter; setReviewSource should be called
 * before the view is created. The ISBN is kept in the saved state for when the fragment is recreated.
 */
public class ReviewsFragment extends Fragment implements ProviderCallback {

    private RecyclerView reviewsList;
    private TextView noReviewsLabel;
    private ProgressBar progressBar;

    private BaseRecord reviewSource;

    private static final String STATE_ISBN = "reviews_isbn";
    /**
     * Holds the ISBN restored in onCreate; it is read only when reviewSource is null, as after the
     * fragment is recreated.
     */
    private String savedIsbn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedIsbn = savedInstanceState.getString(STATE_ISBN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the live record's ISBN and falls back to the restored one, so a fragment
        // recreated twice in a row still keeps its ISBN.
        outState.putString(STATE_ISBN, reviewSource != null ? reviewSource.getIsbn() : savedIsbn);
    }

    private void fetchReviews(String isbn) {
        // progressBar must already be looked up, which is why onCreateView calls this only after
        // finding its views.
        progressBar.setVisibility(View.VISIBLE);
        ProviderRouter.routeRequest(this, isbn);
    }

    @Override
    public void onListResult(List<Object> reviews) {
        // Pass the reviews to the adapter
        this.progressBar.setVisibility(View.GONE);
        this.reviewsList.setAdapter(new ReviewsAdapter(reviews));
        // An empty list still gets an adapter; the list is then hidden and the no-reviews label
        // shown in its place.
        if (reviews.size() == 0) {
            this.reviewsList.setVisibility(View.INVISIBLE);
            noReviewsLabel.setVisibility(View.VISIBLE);
        } else {
            this.reviewsList.setVisibility(View.VISIBLE);
            noReviewsLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("Recored Reviews");

        android.view.View mainView = inflater.inflate(R.layout.fragment_record_reviews_list, container, false);
        // Set up progress bar
        progressBar = (ProgressBar) mainView.findViewById(R.id.reviews_progress);
        // Set up no reviews label
        noReviewsLabel = (TextView) mainView.findViewById(R.id.no_reviews_label);
        // Set up the list
        reviewsList = (RecyclerView) mainView.findViewById(R.id.reviews_list_view);
        reviewsList.setLayoutManager(new LinearLayoutManager(getContext()));

        // If this item doesn't contain an ISBN,
        // don't fetch anything from Dordevia.
        String isbn = reviewSource != null ? reviewSource.getIsbn() : savedIsbn;
        // An empty ISBN is treated like a missing one: no request is made and the progress bar is
        // never shown.
        if (isbn == null || isbn.isEmpty()) {
            reviewsList.setVisibility(View.INVISIBLE);
            noReviewsLabel.setVisibility(View.VISIBLE);
        } else {
            fetchReviews(isbn);
        }

        return mainView;
    }

    @Override
    public void onError(String error) {
        // Any error is shown to the user the same way as an empty result, and the error text is
        // not displayed.
        this.progressBar.setVisibility(View.GONE);
        this.reviewsList.setVisibility(View.INVISIBLE);
        noReviewsLabel.setVisibility(View.VISIBLE);
    }

    public void setReviewSource(BaseRecord reviewSource) {
        this.reviewSource = reviewSource;
    }
}
