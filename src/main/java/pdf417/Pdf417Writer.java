/*
 * Encodes text as a PDF417 BitMatrix for the ZXing Writer interface. encode applies the optional
 * hints to the PDF417 encoder and picks a margin and error-correction level. encodeAndScale then
 * generates the symbol, rotates it when its orientation does not match the requested box, and
 * scales it by the largest whole factor that fits when that factor exceeds 1. Finally,
 * renderMatrix copies the result into a BitMatrix with the margin on every side.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

    private static BitMatrix encodeAndScale(PDF417 encoder, String msg, int ecLevel, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(msg, ecLevel);
        // Base matrix at x scale 1 and y scale 4, used only to choose the orientation and the
        // scale factor.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotates when exactly one of two things holds: the box is taller than wide, or the symbol
        // is taller than wide. For example, a 300-wide, 100-high box with a symbol 200 wide and 60
        // high keeps it; a 100-wide, 300-high box rotates it.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }
        // Integer division: a 600 by 120 box and a 200 by 60 symbol give scaleX 3 and scaleY 2, so
        // scale 2. After a rotation these sizes are the rotated ones.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = Math.min(scaleX, scaleY);
        // At scale 0 or 1 the base matrix is rendered as is, even when it is larger than the
        // requested box.
        if (scale > 1) {
            // The matrix is regenerated at the chosen scale, so the earlier rotation must be
            // applied again to match the orientation chosen above.
            byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
            if (rotated) {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }
            return renderMatrix(scaledMatrix, margin);
        }
        return renderMatrix(originalScale, margin);
    }


    /**
     * Output is the matrix plus the margin on each side, with rows written bottom-up, which flips
     * the image vertically. For example, margin 30 and 10 rows give height 70; padtop starts at
     * 39, so row 0 lands at y 39 and row 9 at y 30.
     */
    private static BitMatrix renderMatrix(byte[][] matrix, int margin) {
        int matrixWidth = matrix[0].length;
        int matrixHeight = matrix.length;
        int outputWidth = matrixWidth + margin * 2;
        int outputHeight = matrixHeight + margin * 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        output.clear();
        int padtop = output.getHeight() - margin - 1;
        for (int ypos = 0; ypos < matrixHeight; ypos += 1, padtop -= 1) {
            byte[] inputMatrixY = matrix[ypos];
            for (int xpos = 0; xpos < matrixWidth; xpos += 1) {
                // Only cells equal to 1 are set; every other value stays clear.
                if (inputMatrixY[xpos] == 1) {
                    output.set(xpos + margin, padtop);
                }
            }
        }
        return output;
    }

    
    /**
     * Turns the matrix a quarter turn clockwise: source row y becomes column height-1-y, so the
     * top row ends up as the rightmost column. For example, 2 rows of 3 become 3 rows of 2.
     */
    private static byte[][] rotateMatrix(byte[][] matrix) {
        int width = matrix[0].length;
        int height = matrix.length;
        byte[][] rotated = new byte[width][height];
        for (int y = 0; y < matrix.length; y += 1) {
            int targety = matrix.length - y - 1;
            for (int x = 0; x < matrix[0].length; x += 1) {
                rotated[x][targety] = matrix[y][x];
            }
        }
        return rotated;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format,
            int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {

        // Any other format is rejected with IllegalArgumentException rather than WriterException.
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException(
                    "Can only encode PDF_417, but got " + format);
        }

        PDF417 encoder = new PDF417();

        // Defaults used when no hint overrides them: margin 30 and error-correction level 2.
        int margin = 30;
        int errorCorrectionLevel = 2;

        if (hints == null) {
            errorCorrectionLevel = 2;
        } else {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Each hint value is cast to the type shown, so a value of another type throws
                // ClassCastException.
                encoder.setCompact((Boolean) hints
                        .get(EncodeHintType.PDF417_COMPACT));
            }

            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction((Compaction) hints
                        .get(EncodeHintType.PDF417_COMPACTION));
            }

            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) hints
                        .get(EncodeHintType.PDF417_DIMENSIONS);
                // Arguments go in the order PDF417.setDimensions takes them: max cols, min cols,
                // max rows, min rows.
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(),
                        dimensions.getMaxRows(), dimensions.getMinRows());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // Any Number is accepted and truncated by intValue; for example, 10.7 becomes 10.
                margin = ((Number) hints.get(EncodeHintType.MARGIN))
                        .intValue();
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = ((Number) hints
                        .get(EncodeHintType.ERROR_CORRECTION)).intValue();
            }

            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Charset.forName throws for an unknown or illegal charset name.
                encoder.setEncoding(Charset
                        .forName((String) hints
                                .get(EncodeHintType.CHARACTER_SET)));
            }
        }

        return encodeAndScale(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Same as the five-argument form with no hints, so margin 30 and level 2 apply.
        return encode(contents, format, width, height, null);
    }

}
