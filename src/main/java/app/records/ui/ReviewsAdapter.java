/*
 * Renders reviews as list rows showing the title, author, date, content and optional like and
 * dislike counts. Each bind reads one BaseReview from the list and fills the row's text views,
 * hiding a count view whenever that count is absent.
 */
package app.records.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import models.BaseReview;

import com.stacksdiscovery.jplib.R;

import java.util.List;

/**
 * Lists reviews; every element of items must be a BaseReview or binding throws a ClassCastException.
 */
public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {
    private final List<Object> items;

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView dateView;
        public final TextView authorView;
        public final TextView contentView;
        public final TextView likesView;
        public final TextView dislikesView;
        /**
         * Holds the list element bound to this row.
         */
        public Object item;

        public ReviewViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.review_item_title_text_view);
            dateView = view.findViewById(R.id.review_item_date_text_view);
            authorView = view.findViewById(R.id.review_item_author_text_view);
            contentView = view.findViewById(R.id.review_item_content_text_view);
            likesView =  view.findViewById(R.id.reviewItem_likes_text_view);
            dislikesView =  view.findViewById(R.id.reviewItem_dislikes_text_view);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public ReviewsAdapter(List<Object> reviews) {
        items = reviews;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_review_item, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, int position) {
        holder.item = items.get(position);

        BaseReview review = (BaseReview) items.get(position);

        // Recommended reviews get a symbol, decoded from an HTML entity by Html.fromHtml, joined
        // to the title with a space.
        if (review.isRecommended())
            holder.titleView.setText(Html.fromHtml("&#128578;") + " " + review.getTitle());
        else
            holder.titleView.setText(review.getTitle());

        holder.authorView.setText(review.getAuthor());
        holder.dateView.setText(review.getDate());

        holder.contentView.setText(review.getContent());
        // A count of -1 means no count and hides the view. Any other value is shown with a suffix,
        // so 12 likes show "12+" and 3 dislikes show "3-".
        if(review.getLikes()==-1){
            holder.likesView.setVisibility(View.GONE);
        }
        else {
            // Visibility is reset to VISIBLE on every bind, because a recycled row may have been
            // hidden for an earlier review.
            holder.likesView.setVisibility(View.VISIBLE);
            holder.likesView.setText(review.getLikes()+"+");
        }
        if(review.getDislikes()==-1){
            holder.dislikesView.setVisibility(View.GONE);
        }
        else {
            holder.dislikesView.setVisibility(View.VISIBLE);
            holder.dislikesView.setText(review.getDislikes()+"-");
        }
    }
}
