/*
 * Decodes Data Matrix symbols from a binarized image through ZXing's Reader interface. When the
 * PURE_BARCODE hint is present, decode samples an upright symbol directly from its black bounding
 * box. Otherwise it lets ZXing's Detector locate the symbol first. Either way the module grid goes
 * to the one Decoder held by the reader. The decoded text, raw bytes, corner points and any byte
 * segments or error-correction level are packed into the Result.
 */
package app.datamatrix;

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

import java.util.List;
import java.util.Map;

import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.detector.Detector;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

public final class DataMatrixReader implements Reader {

  /**
   * Used as the point list for pure-barcode results, where no corners are located.
   */
  private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override
  public Result decode(
      BinaryBitmap image,
      Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of the hint key matters here; its value is not read.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = extractBits(image.getBlackMatrix());
      decoderResult = decoder.decode(bits);
      points = EMPTY_POINTS;
    } else {
      DetectorResult detectorResult =
          new Detector(image.getBlackMatrix()).detect();
      decoderResult = decoder.decode(detectorResult.getBits());
      points = detectorResult.getPoints();
    }
    
    Result result = new Result(decoderResult.getText(),
                                                 decoderResult.getRawBytes(),
                                                 points,
                                                 BarcodeFormat.DATA_MATRIX);
    // Metadata is attached only when the decoder supplies it, so callers must allow for either key
    // being absent.
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    
    return result;
  }

  
  /**
   * Nothing to clear, since the reader holds only the decoder created with it.
   */
  @Override
  public void reset() {
    // do nothing
  }

  // Reads an unrotated, axis-aligned symbol straight from its outermost black pixels.
  private static BitMatrix extractBits(BitMatrix matrix) throws NotFoundException {
    // A blank image has no on-bits, so a null corner means not found.
    int[] topLeftCorner = matrix.getTopLeftOnBit();
    int[] bottomRightCorner = matrix.getBottomRightOnBit();
    if (topLeftCorner == null || bottomRightCorner == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = computeModuleSize(topLeftCorner, matrix);

    int top = topLeftCorner[1];
    int bottom = bottomRightCorner[1];
    int left = topLeftCorner[0];
    int right = bottomRightCorner[0];

    // Integer division truncates. For example, a box from x 10 to 49 with 4-pixel modules gives
    // (49-10+1)/4 = 10 columns, and a box narrower than one module gives 0 and throws.
    int matrixWidth = (right - left + 1) / moduleSize;
    int matrixHeight = (bottom - top + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Sample the centre of each module
    int nudge = moduleSize / 2;
    // With moduleSize 4 the nudge is 2, so column x is read at left + 2 + 4x, that is 12, 16, up
    // to 48 for the box above.
    top += nudge;
    left += nudge;
    
    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + y * moduleSize;
      for (int x = 0; x < matrixWidth; x++) {
        if (matrix.get(left + x * moduleSize , iOffset)) {
          bits.set(x, y);
        }
      }
    }
    
    return bits; 
  }
  
  private static int computeModuleSize(int[] topLeftCorner,
                                       BitMatrix matrix)
      throws NotFoundException {
    int width = matrix.getWidth();
    int x = topLeftCorner[0];
    int y = topLeftCorner[1];

    // Going left to right from the top-left corner, count black pixels until a white one;
    // that run is taken as the module size.
    int moduleSize = 0;
    // The run ends at the first white pixel or at the image's right edge. Reaching the edge means
    // no white pixel closed the run, which is treated as not found.
    while (x < width && matrix.get(x, y)) {
      x++;
      moduleSize++;
    }
    if (x == width || moduleSize == 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    return moduleSize;
  }
  
  
}
