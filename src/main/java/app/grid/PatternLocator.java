package app.grid;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class PatternLocator {

  /**
   * findSidePatterns returns top start, top end, bottom start, bottom end. These tables move them
   * to the slots listed for findPatternGroup; for example, the left top end goes to slot 4.
   */
  private static final int[] leftIndexOrder = {0, 4, 1, 5};
  private static final int[] rightIndexOrder = {6, 2, 7, 3};
  /**
   * Relative widths of alternating runs, starting with a run of set pixels. The side pattern
   * totals 17 units and the center pattern 18.
   */
  private static final int[] sidePattern = {8, 1, 1, 1, 1, 1, 1, 3};
  private static final int[] centerPattern = {7, 1, 1, 3, 1, 1, 1, 2, 1};

  /**
   * Writes source[i] to destination[indexOrder[i]], so source must be at least as long as
   * indexOrder.
   */
  private static void scatterPatterns(ResultPoint[] destination, ResultPoint[] source, int[] indexOrder) {
    for (int i = 0; i < indexOrder.length; i++) {
      destination[indexOrder[i]] = source[i];
    }
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Locates the grid patterns in the binarized image.
   * <p>
   * If nothing is found, the search is repeated on a copy of the image rotated by 180 degrees.
   * </p>
   *
   * @param image The binarized image.
   * @param hints The hints.
   * @param multi If true, the search goes on for further pattern groups after the first one.
   * @return {@link DetectionResult} holding the searched matrix and the points found.
   */
  public static DetectionResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multi)
      throws NotFoundException {

    BitMatrix matrix = image.getBlackMatrix();

    List<ResultPoint[]> grids = findPatterns(multi, matrix);

    // If no patterns found check the matrix rotated by 180 degrees.
    if (grids.isEmpty()) {
      // Rotates a clone so the image's own matrix is untouched. The result keeps whichever matrix
      // the points refer to.
      matrix = matrix.clone();
      matrix.rotate180();
      grids = findPatterns(multi, matrix);
    }
    return new DetectionResult(matrix, grids);
  }

  /**
   * Find and return all grid patterns in bitMatrix starting from the (0, 0) position.
   *
   * @param findTilting true to keep searching for further pattern groups after the first one.
   * @param bitMatrix   used for finding grid patterns.
   * @return A list of grid patterns.
   */
  private static List<ResultPoint[]> findPatterns(boolean findTilting, BitMatrix bitMatrix) {
    List patternList = new ArrayList<>();
    int y = 0;
    int matrixX = 0;
    boolean exit = false;

    while (y < bitMatrix.getHeight()) {
      ResultPoint[] result = findPatternGroup(bitMatrix, y, matrixX);

      // A group counts as missing when neither its upper left nor its lower right point is set.
      if ((result[0] == null) && (result[3] == null)) {
        // exit is true only after a group was found since the last restart, so two misses in a row
        // end the search.
        if (!exit) break;

        // Start again from the first column just below the lowest group found so far
        exit = false;
        matrixX = 0;
        for (ResultPoint[] region : (List<ResultPoint[]>) patternList) {
          if (region[1] != null)
            y = (int) Math.max(y, region[1].getY());
          if (region[3] != null)
            y = Math.max(y, (int) region[3].getY());
        }
        y += 5;
        continue;
      }

      exit = true;
      patternList.add(result);

      // Without tilting, only the first group is returned.
      if (!findTilting) break;

      // Continue the search after the group just found
      if (result[2] == null) {
        // Continue from the upper right point, or from the upper end of the left pattern when no
        // right pattern was found.
        matrixX = (int) result[4].getX();
        y = (int) result[4].getY();
      } else {
        matrixX = (int) result[2].getX();
        y = (int) result[2].getY();
      }
    }

    return patternList;
  }

  /**
   * Find the range of a run in the image.
   *
   * @param bitMatrix         image of the Datamatrix.
   * @param start             The start of the range.
   * @param y                 The line number to check on.
   * @param x                 The column to stop at.
   * @param white             Is the start pixel white.
   * @param pattern           Array of the expected length of each transition in the range.
   * @param patternCounter    Array of the length of each transition. Used for calculation efficiency.
   * @return the first and last column of a range matching this pattern, or null if there is none.
   */
  private static int[] findPatternRange(BitMatrix bitMatrix, int start, int y, int x, boolean white,
                                        int[] pattern, int[] patternCounter) {
    // The counter array is reused between calls and must start at zero.
    Arrays.fill(patternCounter, 0, patternCounter.length, 0);
    int patternIndex = 0;
    int patternLength = pattern.length;

    int blackSpace = 0;


    // Backup 3 spaces
    while (bitMatrix.get(start, y) && start > 0 && blackSpace++ < 3)
      --start;

    int fixedStart = start;

    // Mark each space in a run with it's length in the respective index.
    for (int i = start; i < x; i++) {
      // A pixel extends the current run while its colour matches; white flips at every run change.
      if (bitMatrix.get(i, y) ^ white) {
        ++patternCounter[patternIndex];
      } else {
        // With all runs filled, test the window. On failure, drop the first black and white pair
        // so the window slides and still starts on a set run.
        if (patternIndex == patternLength - 1) {

          // Check if new run matches pattern.
          float matchSure = patternMismatch(patternCounter, pattern, 0.8f);

          // The mismatch is the mean deviation per pixel; below 0.42 counts as a match. i is the
          // first pixel after the last run.
          if (matchSure < 0.42f)
            return new int[]{fixedStart, i};

          // Keeps fixedStart at the first column of the shifted window.
          fixedStart += patternCounter[0] + patternCounter[1];

          // Shift counter to the left.
          System.arraycopy(patternCounter, 2, patternCounter, 0, patternLength - 2);
          patternCounter[patternLength - 2] = 0;
          patternCounter[patternLength - 1] = 0;
          --patternIndex;
        } else {
          ++patternIndex;
        }

        // The pixel that ended the previous run is the first of the new one.
        patternCounter[patternIndex] = 1;
        white = !white;
      }
    }

    // The last run may reach column x without a closing change, so it is tested once more, ending
    // at x - 1.
    if (patternIndex == patternLength - 1) {

      float matchSure = patternMismatch(patternCounter, pattern, 0.8f);

      if (matchSure < 0.42f) {
        return new int[]{fixedStart, x - 1};
      }
    }
    return null;
  }

  /**
   * Find the top and bottom of a pattern in the image.
   *
   * @param matrix   The image to search.
   * @param maxy     The bottom row in image to search.
   * @param maxx     The rightmost column in image to search.
   * @param x        The starting row.
   * @param y        The starting column.
   * @param pattern  The pattern to find.
   * @return The start and end points of the pattern's top and bottom rows; all null if the pattern
   * was not found or spans fewer than 10 rows.
   */
  private static ResultPoint[] findSidePatterns(BitMatrix matrix, int maxy, int maxx, int x, int y,
                                                 int[] pattern) {
    ResultPoint[] output = new ResultPoint[4];
    boolean found = false;
    int[] counters = new int[pattern.length];

    // Scan every 5th row, starting at the start row, until a row matches.
    for (; x < maxy; x += 5) {
      int[] result = findPatternRange(matrix, y, x, maxx, false, pattern, counters);
      if (result != null) {
        // Move up while the pattern is still found in the row above
        while (x > 0) {
          int[] result1 = findPatternRange(matrix, y, --x, maxx, false, pattern, counters);
          if (result1 == null) {
            x++;
            break;
          }
          result = result1;
        }

        output[0] = new ResultPoint(result[0], x);
        output[1] = new ResultPoint(result[1], x);
        found = true;
        break;
      }
    }

    int x1 = x + 1;
    if (found) {
      int[] result = {(int) output[0].getX(), (int) output[1].getX()};
      int downCounter = 0;
      for (; x1 < maxy; x1++) {
        int[] result1 = findPatternRange(matrix, result[0], x1, maxx, false, pattern, counters);
        // Accept the row if the pattern moved only slightly
        if (result1 != null && Math.abs(result[0] - result1[0]) < 5 &&
                Math.abs(result[1] - result1[1]) < 5) {
          result = result1;
          downCounter = 0;
        } else {
          // Up to 26 misses in a row are tolerated. Subtracting downCounter + 1 lands on the last
          // accepted row; for example, last accepted row 100, break at 127, 127 - 27 = 100.
          if (downCounter > 25) {
            break;
          }
          ++downCounter;
        }
      }
      x1 -= downCounter + 1;

      output[2] = new ResultPoint(result[0], x1);
      output[3] = new ResultPoint(result[1], x1);
    }

    // Patterns under 10 rows tall are discarded. When nothing was found, x1 - x is 1, so all four
    // points are null.
    if ((x1 - x) < 10) {
      for (int i = 0; i < 4; i++) {
        output[i] = null;
      }
    }

    return output;
  }

  /**
   * Try to find the left and the right pattern of a group. Returned points are ordered in the
   * following order:
   * <table>
   * <thead>
   * <tr><th>Values are of the form (x, y)</th></tr>
   * </thead>
   * <tbody>
   * <tr><td>0 Upper Left,</td></tr>
   * <tr><td>1 Lower Left,</td></tr>
   * <tr><td>2 Upper Right,</td></tr>
   * <tr><td>3 Lower Right,</td></tr>
   * <tr><td>4 Upper end of the left pattern,</td></tr>
   * <tr><td>5 Lower end of the left pattern,</td></tr>
   * <tr><td>6 Upper start of the right pattern,</td></tr>
   * <tr><td>7 Lower start of the right pattern,</td></tr>
   * </tbody>
   * </table>
   *
   * @param dataMatrix The image.
   * @param x      The row to start at.
   * @param y      The column to start at.
   * @return An array of grid patterns ordered as shown in the table above.
   */
  private static ResultPoint[] findPatternGroup(BitMatrix dataMatrix, int x, int y) {

    // Init the output.
    ResultPoint[] output = new ResultPoint[8];

    final int maxYFromTop = dataMatrix.getHeight();
    final int maxXFromLeft = dataMatrix.getWidth();

    ResultPoint[] sideResults;
    // Atempting to find outer left Patterns.
    sideResults = findSidePatterns(dataMatrix, maxYFromTop, maxXFromLeft, x, y, sidePattern);
    scatterPatterns(output, sideResults, leftIndexOrder);

    // found left pattern, search the right one from its upper end.
    if (output[4] != null) {
      y = (int) output[4].getX();
      x = (int) output[4].getY();
    }

    sideResults = findSidePatterns(dataMatrix, maxYFromTop, maxXFromLeft, x, y, centerPattern);
    scatterPatterns(output, sideResults, rightIndexOrder);

    return output;
  }

  /**
   * Determines if the observed counts for a pattern are a good enough match for the expected pattern.
   *
   * @param observedCounts Array of the length of each transition in the observed pattern.
   * @param pattern        Array of the expected length of each transition in the pattern.
   * @param acceptablePercentMismatch Maximal allowed deviation from the pattern ex. .8 means 80%
   * @return The percentage of deviation between the observed and expected pattern.
   * If the observed total is less than the expected total it will return POSITIVE_INFINITY.
   * If observed and expected pattern have a deviation that is greater than the allowed percent
   * returns POSITIVE_INFINITY.
   */
  private static float patternMismatch(int[] observedCounts, int[] pattern, float acceptablePercentMismatch) {
    float maxIndividualMismatch = acceptablePercentMismatch;

    int patternLength = observedCounts.length;
    int totalObserved = 0;
    int totalExpected = 0;

    for (int x = 0; x < patternLength; x++) {
      totalObserved += observedCounts[x];
      totalExpected += pattern[x];
    }
    // Fewer pixels than the pattern needs.
    if (totalObserved < totalExpected) {
      return Float.POSITIVE_INFINITY;
    }

    float remainderObserved = 0.0f;
    // Example: 34 pixels for 17 units gives a unit of 2, so each run may deviate by 0.8 * 2 = 1.6
    // pixels.
    float unitBarWidth = (float) totalObserved / (float) totalExpected;
    float maxIndividualVariance = (maxIndividualMismatch * unitBarWidth);

    for (int x = 0; x < patternLength; x++) {
      float counter = observedCounts[x];
      float scaledPattern = pattern[x] * unitBarWidth;
      float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
      if (variance > maxIndividualVariance) {
        return Float.POSITIVE_INFINITY;
      }
      remainderObserved += variance;
    }
    return remainderObserved / totalObserved;
  }

}
