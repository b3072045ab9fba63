package barcode.decode2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>
 * Encapsulates functionality and implementation that is common to UPC and EAN product barcodes.
 * </p>
 */
public abstract class UpcEanReader extends OneDReader {

  /**
   * Start/end guard pattern.
   */
  static final int[] startPattern = {1, 1, 1};

  /**
   * Pattern marking the middle of a UPC/EAN pattern, separating the two halves.
   */
  static final int[] middlePattern = {1, 1, 1, 1, 1};

  /**
   * L (odd parity) patterns of the digits 0 to 9.
   */
  static final int[][] lPatterns = {
      { 3, 2, 1, 1 }, // 0
      { 2, 2, 2, 1 }, // 1
      { 2, 1, 2, 2 }, // 2
      { 1, 4, 1, 1 }, // 3
      { 1, 1, 3, 2 }, // 4
      { 1, 2, 3, 1 }, // 5
      { 1, 1, 1, 4 }, // 6
      { 1, 3, 1, 2 }, // 7
      { 1, 2, 1, 3 }, // 8
      { 3, 1, 1, 2 }  // 9
  };
  
  /**
   * Code patterns - both L (odd) and G (even) patterns.
   */
  static final int[][] allPatterns;
  
  static {
    // Indices 0-9 hold the L patterns and 10-19 the G patterns, each G being its L reversed. For
    // example, digit 0 has L {3,2,1,1} and G {1,1,2,3}. Callers take index % 10 as the digit and
    // index >= 10 as "G".
    allPatterns = new int[20][];
    System.arraycopy(lPatterns, 0, allPatterns, 0, 10);
    for (int i = 10; i < 20; i++) {
      int[] lPattern = lPatterns[i - 10];
      int[] gPattern = new int[lPattern.length];
      for (int j = 0; j < lPattern.length; j++) {
        gPattern[j] = lPattern[lPattern.length - j - 1];
      }
      allPatterns[i] = gPattern;
    }
  }

  /**
   * One builder is reused by every buildResult call, which clears it first, so an instance decodes
   * only one row at a time.
   */
  private final StringBuilder resultBuilder = new StringBuilder(20);
  private final UpcEanExtensionReader extensionReader;
  private final CountryCodeReader countryCodeReader;

  protected UpcEanReader()
  {
	this.extensionReader = new UpcEanExtensionReader();
    this.countryCodeReader = new CountryCodeReader();
  }

  /**
* @param s string of digits to check
* @return true if the digits pass the UPC/EAN check digit test. Accepts UPC (12 digit), as well as EAN (8/13 digit)
 * @throws FormatException if a character is not a digit
  */
 static boolean checkChecksum(CharSequence s) throws FormatException {
   // An empty string is rejected rather than passing with a sum of 0.
   int length = s.length();
   if (length == 0) {
     return false;
   }

   // Counting from the right, the digits at the 2nd, 4th, 6th... positions get weight 3, and the
   // check digit with the other odd positions gets weight 1. For "96385074": (7+5+3+9)*3 = 72,
   // plus 4+0+8+6 = 18, gives 90, and 90 % 10 == 0, so it is valid.
   int sum = 0;
   for (int i = length - 2; i >= 0; i -= 2) {
     // Any character outside '0'..'9' throws FormatException, in both passes.
     int digit = s.charAt(i) - '0';
     if (digit < 0 || digit > 9) {
       throw FormatException.getFormatInstance();
     }
     sum += digit;
   }
   sum *= 3;
   for (int i = length - 1; i >= 0; i -= 2) {
     int digit = s.charAt(i) - '0';
     if (digit < 0 || digit > 9) {
       throw FormatException.getFormatInstance();
     }
     sum += digit;
   }
   return sum % 10 == 0;
 }

  /**
   * Decodes the digit at the given offset by finding the best matching pattern.
   * 
   * @param row row of black/white values to decode
   * @param counters the element widths are recorded here
   * @param rowOffset position to start decoding
   * @param patterns the patterns to match against
   * @return index of the best matching pattern
   * @throws NotFoundException if no pattern matches well enough
   */
  static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
    // This fills counters with the widths of counters.length elements starting at rowOffset.
    OneDReader.recordPattern(row, rowOffset, counters);
    // A pattern is accepted only when its variance is below 0.48, with 0.7 as the per-element
    // limit. Because the comparison is strict, the lowest index wins a tie.
    float bestVariance = 0.48F;
    int bestMatch = -1;
    int max = patterns.length;
    for (int i = 0; i < max; i++) {
      int[] pattern = patterns[i];
      float variance = OneDReader.patternMatchVariance(counters, pattern, 0.7F);
      if (variance < bestVariance) {
        bestVariance = variance;
        bestMatch = i;
      }
    }
    if (bestMatch >= 0) {
      return bestMatch;
    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
* @param row row of black/white values to search
* @param rowOffset position to start search
* @param whiteFirst if true, the pattern starts with a white element
* @param val the guard pattern to find
* @return start and end position of the guard pattern
* @throws NotFoundException if the pattern is not found
*/
 static int[] findGuard(BitArray row, int rowOffset, boolean whiteFirst, int[] val) throws NotFoundException {
   return findGuardPattern(row, rowOffset, whiteFirst, val, new int[val.length]);
 }

  /**
   * @param row row of black/white values to search
   * @param rowOffset position to start search
   * @param whiteFirst if true, the pattern starts with a white element
   * @param pattern the guard pattern to find
   * @param counters array of the pattern's length, used to record element widths
   * @return start and end position of the guard pattern
   * @throws NotFoundException if the pattern is not found
   */
 private static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern, int[] counters) throws NotFoundException {
    int patternLength = pattern.length;
    int width = row.getSize();
    int x;
    if (whiteFirst) {
      x = row.getNextUnset(rowOffset);
    } else {
      x = row.getNextSet(rowOffset);
    }
    int counterPosition = 0;
    int patternStart = x;
    // Reaching the row width without a match ends in NotFoundException.
    for (int col = x; col < width; col++) {
      boolean pixel = row.get(col);
      if (pixel ^ whiteFirst) {
        counters[counterPosition]++;
      } else {
        int patternLengthMinusOne = patternLength - 1;
        if (counterPosition == patternLengthMinusOne) {
          // This is checked only once every counter holds a complete element.
          if (OneDReader.patternMatchVariance(counters, pattern, 0.7F) < 0.48F) {
            return new int[] { patternStart, col };
          }
          // On a mismatch the window slides by one bar/space pair. Dropping two elements keeps the
          // colour of counters[0] unchanged. With 3 counters, {a,b,c} becomes {c,0,0}, and the
          // start moves right by a+b.
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, patternLengthMinusOne - 1);
          counters[patternLengthMinusOne - 1] = 0;
          counters[patternLengthMinusOne] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        // The pixel that ended the previous element is the first pixel of the new one.
        counters[counterPosition] = 1;
        whiteFirst = !whiteFirst;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  
  /**
   * Finds the start guard pattern that is preceded by a quiet zone at least as wide as the pattern.
   */
  static int[] findStartGuard(BitArray row) throws NotFoundException {
    // The search repeats from the end of each rejected guard until one has a white quiet zone as
    // wide as the guard itself. If no guard qualifies, findGuardPattern throws NotFoundException.
    boolean more = true;
    int rowOffset = 0;
    int[] counters = new int[startPattern.length];
    int[] patternAreaLength = null;
    while (more)
    {
      // The counters must be zeroed, because findGuardPattern increments existing values.
      Arrays.fill(counters, 0, startPattern.length, 0);
      patternAreaLength = findGuardPattern(row, rowOffset, false, startPattern, counters);
      int start = patternAreaLength[0];
      rowOffset = patternAreaLength[1];
      // Make sure there is a quiet zone at least as big as the start pattern before the barcode.
      int quietStart = start - (rowOffset - start);
      if (quietStart >= 0)
      {
        more = !row.isRange(quietStart, start, false);
      }
    }
    return patternAreaLength;
  }
  
  @Override
  public Result decodeRow(int rowNumber,
                             BitArray row,
                             Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
	   // Every row decode starts from the first start guard that has a quiet zone.
	   return buildResult(rowNumber, row, findStartGuard(row), hints);
	  }

  /**
   * @param s string of digits to check
   * @return true if the string passes the UPC/EAN checksum
   * @throws FormatException if a character is not a digit
   */
  boolean isValidCode(String s) throws FormatException {
      return checkChecksum(s);
    }

  /**
   * @param row row of black/white values to search
   * @param rowOffset position to start search
   * @return start and end position of the end guard pattern
   * @throws NotFoundException if the pattern is not found
   */
    int[] findEndGuard(BitArray row, int rowOffset) throws NotFoundException
    {
      // By default the end guard is the same 1-1-1 pattern as the start guard.
      return findGuard(row, rowOffset, false, startPattern);
    }
    /**
	* Decodes the digits between the start and end guard patterns.
	* 
	* @param row BitArray representing a black/white row of characters.
	* @param startGuardRange start and end position of the start guard pattern
	* @param value the decoded characters are appended to it
	* @return horizontal offset of the first pixel after the decoded digits
	* @throws NotFoundException if the digits cannot be decoded
	*/
	protected abstract int decodeMiddle(BitArray row, int[] startGuardRange, StringBuilder value) throws NotFoundException;

	public Result buildResult(int rowNumber,
		BitArray row,
		int[] startRange,
		Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException
	{
		// Hints may be null. Both the callback and the extension filter are then skipped.
		ResultPointCallback resultPointCallback = hints == null ? null :
			(ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
		if (resultPointCallback != null)
		{
			resultPointCallback.foundPossibleResultPoint(new ResultPoint((startRange[0] + startRange[1]) / 2.0f, rowNumber));
		}

		int[] endRange;
		int rowOffset;
		StringBuilder result = resultBuilder;

		// Clears whatever the previous row left in the shared builder.
		result.setLength(0);
		rowOffset = decodeMiddle(row, startRange, result);

		if (resultPointCallback != null)
		{
			resultPointCallback.foundPossibleResultPoint(new ResultPoint(rowOffset, rowNumber));
		}

		// The end guard is searched from the first pixel after the digits.
		endRange = findEndGuard(row, rowOffset);
		if (resultPointCallback != null)
		{
			resultPointCallback.foundPossibleResultPoint(new ResultPoint((endRange[0] + endRange[1]) / 2.0f, rowNumber));
		}

		// Make sure there is a quiet zone at least as big as the end pattern after the barcode. The
		// spec might want more whitespace, but in practice this is the maximum we can count on.
		int end = endRange[1];
		// The quiet zone must be as wide as the end guard. For a guard at 95..98, pixels 98..101
		// are checked, and 101 must also be below the row size, so a guard touching the row edge
		// fails.
		int quiet = end - endRange[0];
		int quietEnd = end + quiet;

		if (quietEnd >= row.getSize() || !row.isRange(end, quietEnd, false))
		{
			throw NotFoundException.getNotFoundInstance();
		}

		String resultString = result.toString();
		// Fewer than 8 characters is a format error, raised before any checksum is tried.
		if (resultString.length() < 8)
		{
			throw FormatException.getFormatInstance();
		}
		// Subclasses may override this. UPC-E checks the expanded UPC-A form.
		if (!isValidCode(resultString))
		{
			throw ChecksumException.getChecksumInstance();
		}

		// Each result point is placed at the midpoint of its guard.
		float left1 = (startRange[1] + startRange[0]) / 2.0f;
		float right1 = (endRange[1] + endRange[0]) / 2.0f;
		BarcodeFormat format = getBarcodeFormat();
		Result decodeResult = new Result(resultString,
			null,
			new ResultPoint[]{
				new ResultPoint(left1, (float) rowNumber),
				new ResultPoint(right1, (float) rowNumber)},
			format);

		int extensionLength = 0;
		// The extension is optional. A ReaderException leaves extensionLength at 0 and the main
		// result unchanged.
		try
		{
			Result extensionResult = extensionReader.decodeRow(rowNumber, row, endRange[1]);
			decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.getText());
			decodeResult.putAllMetadata(extensionResult.getResultMetadata());
			decodeResult.addResultPoints(extensionResult.getResultPoints());
			extensionLength = extensionResult.getText().length();
		}
		catch (ReaderException ignored)
		{
		}

		// When this hint is present, the extension length must be one of the listed values. A code
		// without an extension counts as length 0, so 0 must be listed to accept one.
		int[] allowedExtensions = hints == null ? null : (int[]) hints.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
		if (allowedExtensions != null)
		{
			boolean valid = false;
			for (int length : allowedExtensions)
			{
				if (extensionLength == length)
				{
					valid = true;
					break;
				}
			}
			if (!valid)
			{
				throw NotFoundException.getNotFoundInstance();
			}
		}

		// The country lookup is done only for EAN-13 and UPC-A.
		if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A)
		{
			String countryID = countryCodeReader.lookupCountry(resultString);
			if (countryID != null)
			{
				decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, countryID);
			}
		}

		return decodeResult;
	}

  /**
   * Get the format of this decoder.
   * 
   * @return The 1D format.
   */
  abstract BarcodeFormat getBarcodeFormat();
}
