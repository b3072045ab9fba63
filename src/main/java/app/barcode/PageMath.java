package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import pdf417.Pdf417Writer;

/**
 * Draws the patron's card number for the account screen, black on white: as a PDF417 barcode, the
 * symbol the saved wallet pass carries too, or as a QR code.
 */
public class PageMath {

    /**
     * The PDF417 symbol is drawn at about this size; the screen scales it to fit its view.
     */
    private static final int BARCODE_WIDTH = 1000;
    /**
     * The size is a hint to the writer. toBitmap uses the matrix's own size.
     */
    private static final int BARCODE_HEIGHT = 400;

    /**
     * @return the card number as a PDF417 barcode, or null if it cannot be encoded
     */
    public static Bitmap createBarcode(String text) {
        try {
            // Encoding fails with WriterException, e.g. for text PDF417 cannot hold; the caller
            // then gets null.
            return toBitmap(new Pdf417Writer().encode(text, BarcodeFormat.PDF_417, BARCODE_WIDTH, BARCODE_HEIGHT));
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * @return the text as a QR code of the given size in pixels, or null if it cannot be encoded
     */
    public static Bitmap createQrCode(String text, int width, int height) {
        try {
            return toBitmap(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height));
        } catch (WriterException e) {
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per module; at 1000 x 400 that is 400000 ints.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) is at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 takes 4 bytes per pixel, so 1000 x 400 needs 1.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width, since the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
