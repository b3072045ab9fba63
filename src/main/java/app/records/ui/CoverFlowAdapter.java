package app.records.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.config.BaseRecord;

import com.stacksdiscovery.jplib.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The covers of the search screen's title flow; each element must be a BaseRecord. A cover is
 * downloaded once and kept on its record; a record without one shows the placeholder.
 */
public class CoverFlowAdapter extends BaseAdapter {

    private final Resources resources;
    private final CoverClickListener listener;
    private List<Object> records = new ArrayList<>();
    // Records whose cover is being downloaded, so a redraw does not start it again.
    private final Set<Object> loading = new HashSet<>();

    public interface CoverClickListener {
        void onCoverClicked(BaseRecord record);
    }

    /**
     * Downloads one cover off the main thread, stores it on the record and refreshes the flow.
     */
    private class CoverTask extends AsyncTask<Void, Void, Bitmap> {
        private final BaseRecord record;
        private final String url;

        CoverTask(BaseRecord record, String url) {
            this.record = record;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... inputs) {
            try {
                HttpURLConnection cxn = (HttpURLConnection) new URL(url).openConnection();
                cxn.setDoInput(true);
                cxn.connect();
                // decodeStream gives null for data it cannot decode. Any exception also yields
                // null, and both end as the placeholder.
                return BitmapFactory.decodeStream(cxn.getInputStream());
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                // Kept as the cover, so a failed download is not tried again.
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.no_image);
            }
            // Runs on the main thread. Once stored, later redraws show this bitmap and start no
            // new download.
            record.setCoverBitmap(bitmap);
            notifyDataSetChanged();
        }
    }

    public CoverFlowAdapter(Resources resources, CoverClickListener listener) {
        this.resources = resources;
        this.listener = listener;
    }

    /**
     * The list is kept, not copied. The loading set still holds records from earlier lists.
     */
    public void setRecords(List<Object> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only an ImageView is reused; any other recycled view is replaced.
        ImageView cover = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cover.setContentDescription(((BaseRecord) records.get(position)).getTitle());

        final BaseRecord record = (BaseRecord) records.get(position);
        String url = record.getCoverUrl();
        // A stored bitmap, the placeholder included, wins over the URL, so a settled cover is
        // never fetched again.
        if (record.getCoverBitmap() != null) {
            cover.setImageBitmap(record.getCoverBitmap());
        } else if (url != null && !url.isEmpty()) {
            // A blank image holds the slot while the download runs.
            cover.setImageResource(R.drawable.transparentimg);
            // add returns false for a record already in the set, so each record starts at most one
            // download.
            if (loading.add(record)) {
                // AsyncTask.execute runs tasks one after another on the shared background
                // executor, so covers arrive in request order.
                new CoverTask(record, url).execute();
            }
        } else {
            cover.setImageResource(R.drawable.no_image);
        }

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null; a tap would otherwise throw.
                listener.onCoverClicked(record);
            }
        });
        return cover;
    }
}
