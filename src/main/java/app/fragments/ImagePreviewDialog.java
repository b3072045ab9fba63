/*
 * Shows one image, downloaded from the URL given to newInstance, in a title-less dialog with a
 * transparent background. onCreateView inflates the layout and starts an ImageLoadTask, which
 * fetches and decodes the image off the main thread and then sets it on the imageView field.
 * Touching outside the dialog or on its container layout closes it.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.stacksdiscovery.jplib.R;

import java.io.InputStream;

/**
 * A simple {@link Fragment} subclass.
 */
public class ImagePreviewDialog extends DialogFragment {

    ImageView imageView;
    String imageUrl;

    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageLoadTask(ImageView imageView) {
        }

        /**
         * Reads only the first URL, opens a stream on it and decodes it as a bitmap. Any exception
         * is logged and null is returned.
         */
        protected Bitmap doInBackground(String... urls) {

            String urldisplay = urls[0];
            Bitmap img = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                img = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return img;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread; a null result from a failed load clears the image view.
            imageView.setImageBitmap(result);
        }
    }

    public static ImagePreviewDialog newInstance(String imageUrl) {
        ImagePreviewDialog f = new ImagePreviewDialog();
        f.imageUrl = imageUrl;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_image_preview_dialog, container, false);
        imageView = (ImageView) v.findViewById(R.id.iv_preview_image);

        // The task writes to the imageView field when it finishes, so it is started only after
        // that field is assigned.
        new ImageLoadTask(imageView).execute(imageUrl);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        // Touching the container layout dismisses the dialog
        RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.imageView);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Allowing state loss lets the dismiss go through even after the host's state has
                // been saved.
                dismissAllowingStateLoss();
            }
        });
        return v;
    }
}
