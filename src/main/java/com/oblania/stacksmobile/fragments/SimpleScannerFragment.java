package com.oblania.stacksmobile.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.datamatrix.DataMatrixReader;
import barcode.decode2.UpcEReader;
import barcode.maxicode.MaxiCodeReader;
import callbacks.ScanListener;
import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import pdf417.Pdf417Reader;

/**
 * Camera dialog that reads one barcode, hands its text to the listener with the "isUserBarcode"
 * argument, and closes.
 */
public class SimpleScannerFragment extends DialogFragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private ScanListener resultListener;

    public void setResultListener(ScanListener listener) {
        this.resultListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is created here because onResume uses it.
        scannerView = new OwnReadersScannerView(getActivity());
        return scannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume because the own-reader path clears the handler after each
        // result.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on pause so it is not held while the dialog is hidden.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        boolean isUserBarcode = getArguments() != null && getArguments().getBoolean("isUserBarcode");
        if (resultListener != null) {
            resultListener.onBarcodeScanned(rawResult.getText(), isUserBarcode);
        }
        // The listener runs first, while the dialog is still attached.
        dismiss();
    }

    /**
     * Scanner view that reads PDF417, Data Matrix, MaxiCode and UPC-E with the app's own readers
     * and leaves the other formats (EAN/ISBN, UPC-A, QR, Code 128 ...) to the scanner library's
     * reader. Each camera frame goes to the own readers first.
     */
    static class OwnReadersScannerView extends ZXingScannerView {
        /**
         * These formats are removed from the library reader so a frame is never decoded by both.
         */
        private static final List<BarcodeFormat> OWN_FORMATS = Arrays.asList(
                BarcodeFormat.PDF_417, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE, BarcodeFormat.UPC_E);

        /**
         * The readers are reused across frames and reset after each attempt.
         */
        private final Reader[] ownReaders = {
                new Pdf417Reader(), new DataMatrixReader(), new MaxiCodeReader(), new UpcEReader()
        };
        private ResultHandler resultHandler;

        OwnReadersScannerView(Context context) {
            super(context);
            List<BarcodeFormat> libraryFormats = new ArrayList<>(ALL_FORMATS);
            libraryFormats.removeAll(OWN_FORMATS);
            setFormats(libraryFormats);
        }

        @Override
        public void setResultHandler(ResultHandler resultHandler) {
            // A copy is kept because onPreviewFrame needs it to tell whether a result is still
            // wanted and whom to report to.
            this.resultHandler = resultHandler;
            super.setResultHandler(resultHandler);
        }

        @Override
        public void resumeCameraPreview(ResultHandler resultHandler) {
            this.resultHandler = resultHandler;
            super.resumeCameraPreview(resultHandler);
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Null from a result until the next resume or resumeCameraPreview; frames arriving in
            // between are dropped.
            if (resultHandler == null) {
                return;
            }
            final Result result = decodeWithOwnReaders(data, camera);
            if (result == null) {
                // The library reader sees the frame only when none of the own readers found a
                // barcode.
                super.onPreviewFrame(data, camera);
                return;
            }
            // As the library does with its own results: one result per scan, reported on the main
            // thread after the preview stops.
            final ResultHandler handler = resultHandler;
            // Cleared before posting so later frames return early and at most one result is
            // reported.
            super.setResultHandler(null);
            resultHandler = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stopCameraPreview();
                    handler.handleResult(result);
                }
            });
        }

        /**
         * Turns the frame upright the way the library does for its own reader, then tries each own
         * reader on it.
         *
         * @return the first result, or null when none of the own readers finds a barcode
         */
        private Result decodeWithOwnReaders(byte[] data, Camera camera) {
            // This is the camera preview size, not the view size; data is laid out at that size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            // In portrait the frame arrives sideways. A rotation count of 1 or 3 (a quarter or
            // three-quarter turn) swaps the sides, e.g. 1280x720 becomes 720x1280.
            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                if (rotationCount == 1 || rotationCount == 3) {
                    int swap = width;
                    width = height;
                    height = swap;
                }
                data = getRotatedData(data, camera);
            }
            PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);
            // With no source the own readers skip this frame, and onPreviewFrame passes it to the
            // library reader.
            if (source == null) {
                return null;
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Order matters: the first reader that decodes wins, and later readers are not tried
            // on that frame.
            for (Reader reader : ownReaders) {
                try {
                    return reader.decode(bitmap);
                } catch (ReaderException notThisFormat) {
                    // the next reader may know the format
                } finally {
                    // Reset in finally so a reader's state from this frame, decoded or not, does
                    // not carry into the next.
                    reader.reset();
                }
            }
            return null;
        }
    }
}
