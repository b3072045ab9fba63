/*
 * Binds catalog records into list rows showing a title, authors, a details line, a cover image and
 * action buttons whose visibility ResourceTypeRouter decides for each record. Covers are
 * downloaded in the background by CoverImageTask and cached on the record, and a full refresh then
 * rebinds the rows so the cached bitmap is shown. Records not yet loaded are asked to load with
 * this adapter as their LoadCallback2, and onFinish refreshes the list on the main thread when a
 * load completes. Taps on rows, covers and buttons are forwarded to the RecordActionListener.
 */
package app.records.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.BaseRecord;
import app.init.ResourceTypeRouter;
import callbacks2.LoadCallback2;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RecordItemsAdapter extends RecyclerView.Adapter<RecordItemsAdapter.RecordViewHolder> implements LoadCallback2
{
    /**
     * The caller's list is held by reference; every element must be a BaseRecord, since binding
     * casts each one.
     */
    private final List<Object> items;
    private final RecordActionListener listener;
    /**
     * Used only to reach the main looper in onFinish.
     */
    private Context context;


    /**
     * Downloads one cover over HTTP on a background thread and returns the result on the main
     * thread. The result is stored on the record rather than set on a view, so the next bind of
     * that record's row picks it up.
     */
    private class CoverImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        private int position;
        private ImageRequest request;
        private String url;

        public CoverImageTask(int position, final ImageRequest request, String url) {
            this.position = position;
            this.request = request;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... inputs) {
            // Any failure, whether a bad URL, a connection error or data that cannot be decoded,
            // ends as a null result.
            try {
                URL covUrl = new URL(url);
                HttpURLConnection cxn = (HttpURLConnection) covUrl.openConnection();
                cxn.setDoInput(true);
                cxn.connect();
                return BitmapFactory.decodeStream(cxn.getInputStream());
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The result is applied only when the request still carries the position the task was
            // started for.
            if (request.position == position) {
                // A null bitmap for a record with no cover URL is dropped. Otherwise the no_image
                // drawable is cached in its place, which makes getCoverBitmap non-null so later
                // binds stop starting downloads for that record.
                if (bitmap == null) {
                    if (((BaseRecord) request.item).getCoverUrl() == null)
                        return;
                    bitmap = BitmapFactory.decodeResource(StacksApp.getInstance().getResources(), R.drawable.no_image);
                }

                ((BaseRecord) request.item).setCoverBitmap(bitmap);
                // Rebinds every row; this record's row then takes the cached-bitmap branch, which
                // shows the image and hides the spinner.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Pairs a list position with the item found at that position when the download started.
     */
    private static class ImageRequest {
        private int position;
        private Object item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onFinish() {
        // A Handler on the context's main looper runs the refresh on the main thread, whichever
        // thread reports the load as finished, because RecyclerView adapter notifications belong
        // on the UI thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;
        public final TextView authorsView;
        public final TextView extraInfoView;
        public final FrameLayout coverFrame;
        public final ImageView coverImage;
        /**
         * The list element bound to this row; the button handlers read it at tap time.
         */
        public Object item;
        public final Button holdButton;
        public final Button checkoutButton;
        public final Button sampleButton;
        public final Button readButton;
        public final Button onlineButton;
        public final Button connectButton;
        public final Button catalogButton;
        public final Button renewButton;
        public final Button returnButton;
        public final Button itemReadButton;

        public final ProgressBar progressBar;

        /**
         * Each view is looked up once per inflated row and reused across binds.
         */
        public RecordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverFrame = itemView.findViewById(R.id.record_item_book_jacket);
            coverImage = itemView.findViewById(R.id.record_item_book_jacket_image);
            titleView = itemView.findViewById(R.id.record_item_title);
            authorsView = itemView.findViewById(R.id.record_item_Authors);
            extraInfoView = itemView.findViewById(R.id.record_item_extra_info);
            holdButton = itemView.findViewById(R.id.record_item_hold_button);
            checkoutButton = itemView.findViewById(R.id.record_item_checkout_button);
            sampleButton = itemView.findViewById(R.id.record_item_sample_button);
            readButton = itemView.findViewById(R.id.record_item_read_button);
            onlineButton = itemView.findViewById(R.id.record_item_online_button);
            connectButton = itemView.findViewById(R.id.record_item_connect_button);
            catalogButton = itemView.findViewById(R.id.record_item_catalog_button);
            progressBar = itemView.findViewById(R.id.image_progress);
            renewButton = itemView.findViewById(R.id.item_renew_button);
            returnButton = itemView.findViewById(R.id.item_return_button);
            itemReadButton = itemView.findViewById(R.id.item_read_button);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public RecordItemsAdapter(final List<Object> items, final RecordActionListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_record_item, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder,int position) {
        // holder.item is the same element as record, kept untyped for the listener calls.
        holder.item = items.get(position);

        final BaseRecord record = (BaseRecord) items.get(position);

        holder.titleView.setText(record.getTitle());

        if (record.getAuthors() != null && !record.getAuthors().isEmpty()) {
            holder.authorsView.setText(record.getAuthors());
            holder.authorsView.setVisibility(View.VISIBLE);
        } else {
            holder.authorsView.setVisibility(View.GONE);
        }

        // The details line is chosen in order: a research starter shows the localized label,
        // otherwise non-empty publication info is used, otherwise extra info alone. The first two
        // cases append ", " plus any non-empty extra info, so publication "Vol. 3" with extra
        // "Paperback" gives "Vol. 3, Paperback".
        String extraInfo;
        if (record.isResearchStarter()) {
            extraInfo = StacksApp.getInstance().getResources().getString(R.string.Research_Starter);
            if (record.getExtraInfo() != null && !record.getExtraInfo().isEmpty())
                extraInfo += ", " + record.getExtraInfo();
            holder.extraInfoView.setText(extraInfo);
        } else if (record.getPublicationInfo() != null && !record.getPublicationInfo().isEmpty()) {
            extraInfo = record.getPublicationInfo();
            if (record.getExtraInfo() != null && !record.getExtraInfo().isEmpty())
                extraInfo += ", " + record.getExtraInfo();
            holder.extraInfoView.setText(extraInfo);
        } else {
            holder.extraInfoView.setText(record.getExtraInfo());
        }

        // load cover image
        if (record.getCoverBitmap() == null && record.getCoverUrl() != null && !record.getCoverUrl().isEmpty()) {
            // While the download runs, a transparent image and a visible spinner stand in for the
            // cover, and the cover frame is shown.
            holder.coverImage.setImageResource(R.drawable.transparentimg);
            ImageRequest imageRequest = new ImageRequest();
            imageRequest.position = position;
            imageRequest.item = items.get(position);
            CoverImageTask coverImageTask = new CoverImageTask(position, imageRequest, record.getCoverUrl());
            holder.progressBar.setVisibility(View.VISIBLE); // VISIBLE
            coverImageTask.execute();
            holder.coverFrame.setVisibility(View.VISIBLE);
        } else {
            // With neither a URL nor a bitmap the cover frame is hidden. The no_image drawable is
            // still set, so a recycled view does not keep another record's image.
            if (record.getCoverBitmap() == null){
                holder.coverFrame.setVisibility(View.GONE);
                holder.coverImage.setImageResource(R.drawable.no_image);
                holder.progressBar.setVisibility(View.INVISIBLE);
            }else {
                holder.coverImage.setImageBitmap(record.getCoverBitmap());
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.coverFrame.setVisibility(View.VISIBLE);
            }
        }

        // Each listener is set again on every bind, replacing the one left from the row's previous
        // record.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a row tap does nothing.
                if (null != listener) {
                    listener.onItemClick(holder.item);
                }
            }
        });

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the record captured at bind time, typed as BaseRecord, rather than
                // holder.item.
                listener.onCoverClick(record);
            }
        });

        // Each button is shown or hidden on every bind, because a recycled row would otherwise
        // keep the visibility set for its previous record.
        if (ResourceTypeRouter.canRequest(record))
            holder.holdButton.setVisibility(View.VISIBLE);
        else
            holder.holdButton.setVisibility(View.GONE);

        if (ResourceTypeRouter.hasOnlineUrl(record))
            holder.onlineButton.setVisibility(View.VISIBLE);
        else
            holder.onlineButton.setVisibility(View.GONE);

        // Read
        if (ResourceTypeRouter.hasEResourceLink(record))
            holder.readButton.setVisibility(View.VISIBLE);
        else
            holder.readButton.setVisibility(View.GONE);

        // Connect

        if (ResourceTypeRouter.hasConnectUrl(record))
            holder.connectButton.setVisibility(View.VISIBLE);
        else
            holder.connectButton.setVisibility(View.GONE);

        // Catalog Button
        if (ResourceTypeRouter.hasCatalogUrl(record))
            holder.catalogButton.setVisibility(View.VISIBLE);
        else
            holder.catalogButton.setVisibility(View.GONE);

        // Checkout Button
        if (ResourceTypeRouter.isAvailableItem(record))
            holder.checkoutButton.setVisibility(View.VISIBLE);
        else
            holder.checkoutButton.setVisibility(View.GONE);

        // Sample Button
        if (ResourceTypeRouter.isFullText(record))
            holder.sampleButton.setVisibility(View.VISIBLE);
        else
            holder.sampleButton.setVisibility(View.GONE);

        // Check for saved items and show and hide buttons
        if (ResourceTypeRouter.isBookmarked(record)){
            // Bookmarked records show the renew, return and item-read buttons together as one
            // group.
            holder.renewButton.setVisibility(View.VISIBLE);
            holder.returnButton.setVisibility(View.VISIBLE);
            holder.itemReadButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.renewButton.setVisibility(View.GONE);
            holder.returnButton.setVisibility(View.GONE);
            holder.itemReadButton.setVisibility(View.GONE);
        }



        // The button handlers pass holder.item as it stands at tap time.
        holder.onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOnline(holder.item);
            }
        });

        holder.holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHold(holder.item);
            }
        });

        holder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRead(holder.item);
            }
        });

        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConnect(holder.item);
            }
        });

        holder.sampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSample(holder.item);
            }
        });

        holder.checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCheckout(holder.item);
            }
        });

        holder.catalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCatalog(holder.item);
            }
        });

        holder.renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRenew(holder.item);
            }
        });

        holder.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReturn(holder.item);
            }
        });

        holder.itemReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReadItem(holder.item);
            }
        });

        // Loads each record that still lacks its details once, so its load completion triggers
        // onFinish and a refresh.
        if (!record.isLoaded())
            record.load(this);

    }

    /**
     * Callbacks for row actions. All but onCoverClick receive the raw list element, which the
     * receiver must cast.
     */
    public interface RecordActionListener {
        void onItemClick(Object item);
        void onCoverClick(BaseRecord record);
        void onSample(Object item);
        void onCheckout(Object item);
        void onHold(Object item);
        void onRead(Object item);
        void onOnline(Object item);
        void onConnect(Object item);
        void onCatalog(Object item);
        void onRenew(Object item);

        void onReturn(Object item);

        void onReadItem(Object item);
    }
}
