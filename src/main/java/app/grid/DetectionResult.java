/*
 * Holds the bit matrix that was searched together with the point arrays found in it. When
 * PatternLocator.detect had to rotate, this is the rotated copy.
 */
package app.grid;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectionResult {

  private final BitMatrix bitMatrix;
  private final List<ResultPoint[]> points;

  public DetectionResult(BitMatrix bitMatrix, List<ResultPoint[]> points) {
    this.bitMatrix = bitMatrix;
    this.points = points;
  }

  public BitMatrix getBitMatrix() {
    return bitMatrix;
  }

  public List<ResultPoint[]> getPoints() {
    return points;
  }

}
