/*
 * Encodes a string as an ECC 200 Data Matrix symbol using ZXing's encoder stages. encode checks
 * its inputs and reads optional shape and size hints. It then turns the text into codewords, picks
 * a symbol size that fits them, appends error correction and places the bits in the data grid.
 * encodeMatrix lays that grid into the full symbol by inserting border modules around each data
 * region, and toBitMatrix converts the result. The returned matrix has one cell per module, and
 * its size follows from the chosen symbol.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public final class DataMatrixWriter implements Writer {

  @Override
  public BitMatrix encode(String contents,
                                                BarcodeFormat format,
                                                int width,
                                                int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                                BarcodeFormat format,
                                                int width,
                                                int height,
                                                Map<EncodeHintType,?> hints) {

    // Checks run in this order, so an empty string is reported before a wrong format. Negative
    // sizes are rejected, while zero is accepted.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
    }

    // Without hints the shape is unconstrained and there are no size limits.
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    if (hints != null) {
      // Hint values are cast directly, so a value of another type throws ClassCastException.
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (requestedMinSize != null) {
        minSize = requestedMinSize;
      }
      Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (requestedMaxSize != null) {
        maxSize = requestedMaxSize;
      }
    }

    //1. step: Data encodation
    String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

    // With fail set, the lookup fails instead of returning null when no symbol size fits the
    // encoded length within the shape and size limits.
    boolean fail = true;
    SymbolInfo symbolInfo =
        SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, fail);

    //2. step: Error correction
    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

    //3. step: Low-level encoding
    DefaultPlacement placement = new DefaultPlacement(codewords,
                                                    symbolInfo.getSymbolDataWidth(),
                                                    symbolInfo.getSymbolDataHeight());
    // place must run before encodeMatrix reads bits from the placement.
    placement.place();

    //4. step: construct symbol and add finder pattern
    return encodeMatrix(placement, symbolInfo);
  }

  // Builds the full symbol from the placed data, adding the finder and timing patterns around each region.
  private static BitMatrix encodeMatrix(
          DefaultPlacement placement, SymbolInfo symbolInfo){
    // Data width and height span all regions without borders, while the matrix is sized to the
    // full symbol including borders. matrixX and matrixY are output cursors that also step past
    // each inserted border module, so they run ahead of the data coordinates x and y.
    int symbolWidth = symbolInfo.getSymbolDataWidth();
    int symbolHeight = symbolInfo.getSymbolDataHeight();

    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    int matrixY = 0;

    for (int y = 0; y < symbolHeight; y++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      // For one 10 by 10 region giving a 12 by 12 symbol: at y 0 the top row is written at output
      // row 0, starting with a dark module. Data row y then lands at output row y+1, with its left
      // border at column 0, data at columns 1 to 10, and the right border at column 11, dark on
      // even y. After y 9 the solid bottom row fills output row 11.
      if ((y % symbolInfo.matrixHeight) == 0) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, (x % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < symbolWidth; x++) {
        // Fill the left edge with full 1
        if ((x % symbolInfo.matrixWidth) == 0) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.set(matrixX, matrixY, placement.getBit(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((x % symbolInfo.matrixWidth) == symbolInfo.matrixWidth - 1) {
          matrix.set(matrixX, matrixY, (y % 2) == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if ((y % symbolInfo.matrixHeight) == symbolInfo.matrixHeight - 1) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }

    return toBitMatrix(matrix);
  }

  // Converts the byte matrix into a bit matrix
  private static BitMatrix toBitMatrix(ByteMatrix input) {
    int width = input.getWidth();
    int height = input.getHeight();
    BitMatrix output = new BitMatrix(width, height);
    output.clear();
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        // ByteMatrix stores a true module as 1, so only modules written true become set bits.
        if (input.get(x, y) == 1) {
          output.set(x, y);
        }
      }
    }
    return output;
  }
}
