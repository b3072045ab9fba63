/*
 * Shows a list of form items as RecyclerView rows, each displaying the item's title, and hands the
 * tapped row's item to the listener given at construction. The list is kept by reference, not
 * copied, so changes the caller makes to it appear only after the adapter is notified.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import app.content.FormItem;

import java.util.List;

public class FormsListAdapter extends RecyclerView.Adapter<FormsListAdapter.FormViewHolder> {
    public interface FormClickListener {
        void onFormClick(FormItem form);
    }
    private final List<FormItem> forms;
    private final FormClickListener listener;

    public FormsListAdapter(List<FormItem> items, FormClickListener listener) {
        forms = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return forms.size();
    }

    @Override
    public void onBindViewHolder(final FormViewHolder holder, int position) {
        // The holder keeps the bound item because the click handler reads holder.form at click
        // time, so a recycled row reports the form it currently shows.
        holder.form = forms.get(position);
        holder.titleView.setText(forms.get(position).getTitle());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; taps are then ignored.
                if (null != listener) {
                    // Notify the listener that an item has been selected.
                    listener.onFormClick(holder.form);
                }
            }
        });
    }

    @Override
    public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the row view
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_form_item, parent, false);
        return new FormViewHolder(view);
    }

    public class FormViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView titleView;
        public FormItem form;

        public FormViewHolder(View view) {
            super(view);
            this.view = view;
            titleView = (TextView) view.findViewById(R.id.form_title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
