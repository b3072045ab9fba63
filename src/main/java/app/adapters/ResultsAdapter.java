/*
 * Shows search results as RecyclerView rows with a title and a description, and passes the tapped
 * row's record to the listener given at construction. The list is typed as plain objects but is
 * read as BaseRecord at bind time, so every element must be a BaseRecord. The list is held by
 * reference, not copied.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oblania.stacksmobile.theme.ContentTextView;
import com.oblania.stacksmobile.theme.TitleTextView;
import com.stacksdiscovery.jplib.R;

import app.config.BaseRecord;

import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.SearchViewHolder> {
    public interface ResultClickListener {
        void onResultClick(BaseRecord item);
    }
    private final List<Object> results;
    private final ResultClickListener listener;

    public ResultsAdapter(List<Object> items, ResultClickListener listener) {
        results = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, int position) {
        // Precondition: each element is a BaseRecord, or this cast throws ClassCastException.
        BaseRecord record = (BaseRecord) results.get(position);
        holder.setResult(record);
        holder.titleView.setText(record.getTitle());
        holder.descriptionView.setText(record.getDescription());
        // Each bind installs a new click handler that replaces the previous one; it reads the
        // record from the holder when the tap happens, so a recycled row reports its current
        // record.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the listener that an item has been selected.
                    listener.onResultClick(holder.getResult());
                }
            }
        });
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_internal_search_item, parent, false);
        return new SearchViewHolder(view);
    }

    /**
     * A static holder keeps the bound record behind a getter and setter so the click handler can
     * fetch it later; toString adds the title to aid debugging.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TitleTextView titleView;
        public final ContentTextView descriptionView;
        private BaseRecord result;

        public SearchViewHolder(View view) {
            super(view);
            this.view = view;
            titleView = (TitleTextView) view.findViewById(R.id.result_title);
            descriptionView = (ContentTextView) view.findViewById(R.id.result_description);
        }

        public BaseRecord getResult() {
            return result;
        }

        public void setResult(BaseRecord result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
