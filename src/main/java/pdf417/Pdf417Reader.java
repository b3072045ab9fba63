/*
 * Decodes PDF417 barcodes for the ZXing Reader interface. PatternLocator finds candidate symbols
 * and a set of points for each. For every point set, PDF417ScanningDecoder decodes the symbol
 * within the corners at indexes 4 to 7, using codeword-width bounds taken from the horizontal
 * spreads between point pairs. Each result records its error-correction level and any extra PDF417
 * metadata. decode returns only the first result, and the reader holds no state, so reset has
 * nothing to clear.
 */
package pdf417;

import app.grid.DetectionResult;
import app.grid.PatternLocator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements Reader {

    /**
     * With multiple false only the first result is used by decode; each detected symbol yields one
     * result.
     */
    private static Result[] decodeAll(BinaryBitmap image, Map map, boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        List results = new ArrayList();
        DetectionResult detectorResult = PatternLocator.detect(image, map, multiple);
        // The double cast turns the detector's untyped list into point arrays. Each array must
        // have at least eight entries, because indexes 0 to 7 are read.
        for (ResultPoint[] pts : (List<ResultPoint[]>) (List) detectorResult.getPoints()) {
            // Points 4 to 7 are passed as the top-left, bottom-left, top-right and bottom-right
            // corners. Exceptions from the decoder are not caught, so one failed symbol aborts the
            // whole call.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(
                    detectorResult.getBitMatrix(),
                    pts[4],
                    pts[5],
                    pts[6],
                    pts[7],
                    minSpread(pts),
                    maxSpread(pts));
            Result result = new Result(decoderResult.getText(), decoderResult
                        .getRawBytes(), pts, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult
                    .getECLevel());
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult
                    .getOther();
            // Extra metadata is attached only when the decoder supplied it.
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA,
                        pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (Result[]) results
                .toArray(new Result[results.size()]);
    }


    /**
     * Largest horizontal distance among four point pairs, with pairs 6-2 and 7-3 scaled by 17/18
     * using integer division. For example, distances 170, 180, 160 and 150 give max(170, 170, 160,
     * 141) = 170. A missing point counts as 0, so it never raises the maximum.
     */
    private static int maxSpread(ResultPoint[] startPatterns) {
        return Math.max(
                Math.max(pairDistanceOrZero(
                        startPatterns[0], startPatterns[4]),
                        (pairDistanceOrZero(
                                startPatterns[6],
                                startPatterns[2]) * 17) / 18),
                Math.max(pairDistanceOrZero(
                        startPatterns[1], startPatterns[5]),
                        (pairDistanceOrZero(
                                startPatterns[7],
                                startPatterns[3]) * 17) / 18));
    }


    /**
     * Only the x difference is measured, truncated to int; either point being null gives 0.
     */
    private static int pairDistanceOrZero(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.abs(a.getX() - b.getX());
    }

    
    /**
     * Smallest of the same four scaled distances. With every point present, the example distances
     * 170, 180, 160 and 150 give min(170, 170, 160, 141) = 141.
     */
    private static int minSpread(ResultPoint[] startPatterns) {
        return Math.min(
                Math.min(pairDistanceOrEnormous(
                        startPatterns[0], startPatterns[4]),
                        (pairDistanceOrEnormous(
                                startPatterns[6],
                                startPatterns[2]) * 17) / 18),
                Math.min(pairDistanceOrEnormous(
                        startPatterns[1], startPatterns[5]),
                        (pairDistanceOrEnormous(
                                startPatterns[7],
                                startPatterns[3]) * 17) / 18));
    }


    /**
     * Same distance as pairDistanceOrZero, except that a missing point gives Integer.MAX_VALUE, so
     * pairs 0-4 and 1-5 then drop out of the minimum.
     */
    private static int pairDistanceOrEnormous(ResultPoint patternA,
            ResultPoint patternB) {
        if (patternA == null || patternB == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(patternA.getX()
                - patternB.getX());
    }

    @Override
    public void reset() {
        // nothing needed
    }

    @Override
    public Result decode(BinaryBitmap image) throws FormatException,
            ChecksumException, NotFoundException {
        // Delegates with null hints, which are passed on to the detector unchanged.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException,
            NotFoundException {
        // Passes false as the multiple flag; any further results in the array are ignored.
        Result[] result = decodeAll(image, hints, false
        /* multiple */);
        // An empty or null result is reported through NotFoundException rather than returned.
        if (result == null || result.length == 0
                || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

}
