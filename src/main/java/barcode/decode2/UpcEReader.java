package barcode.decode2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * <p>Implements decoding of UPC-E barcodes.</p>
 */
public final class UpcEReader extends UpcEanReader {

  /**
   * End guard pattern.
   */
  static private final int[] endGuardPattern = {1, 1, 1, 1, 1, 1};

  /**
   * Parity patterns of the six encoded digits, indexed by number system (0 or 1) and check digit.
   * A set bit marks a digit encoded with a G (even) pattern.
   */
  static private final int[][] parityPatterns = {
      { 0b111000, 0b110100, 0b110010, 0b110001, 0b101100,
        0b100110, 0b100011, 0b101010, 0b101001, 0b100101 }, // For UPC-E
      { 0b000111, 0b001011, 0b001101, 0b001110, 0b010011,
        0b011001, 0b011100, 0b010101, 0b010110, 0b011010 }, // For UPC-E
  };

  /**
   * Expands a UPC-E code into its corresponding UPC-A code.
   * 
   * @param upce UPC-E code as a string of 8 digits
   * @return the corresponding UPC-A code
   */
  public static String expandUpceToUpca(String upce) {
    // Characters 1..6 are the data digits, 0 is the number system and 7 is the check digit, so at
    // least 8 characters are required. For example, "01234507" becomes
    // "0"+"12"+"0"+"0000"+"345"+"7" = "012000003457".
    char[] upceChars = new char[6];
    upce.getChars(1, 7, upceChars, 0);
    StringBuilder result = new StringBuilder(12);
    result.append(upce.charAt(0));
    char lastChar = upceChars[5];
    switch (lastChar) {
      case '0':
      case '1':
      case '2':
        result.append(upceChars, 0, 2);
        result.append(lastChar);
        result.append("0000");
        result.append(upceChars, 2, 3);
        break;
      // "0123453x" expands to "0"+"123"+"00000"+"45"+"x".
      case '3':
        result.append(upceChars, 0, 3);
        result.append("00000");
        result.append(upceChars, 3, 2);
        break;
      // "0123454x" expands to "0"+"1234"+"00000"+"5"+"x".
      case '4':
        result.append(upceChars, 0, 4);
        result.append("00000");
        result.append(upceChars[4]);
        break;
      // Last digits 5-9 keep all five leading digits, followed by "0000" and the last digit
      // itself.
      default:
        result.append(upceChars, 0, 5);
        result.append("0000");
        result.append(lastChar);
        break;
    }
    result.append(upce.charAt(7));
    return result.toString();
  }

  /**
   * These counters are shared by every decodeMiddle call on this instance.
   */
  private final int[] counters = new int[4];

  /**
   * Prepends the number system digit and appends the check digit that the parity pattern encodes.
   */
  private static void appendSystemAndCheck(StringBuilder theString, int lookupCode) throws NotFoundException {
    // Only number systems 0 and 1 are tried, 0 first. The system digit is inserted in front and
    // the check digit appended, giving system + 6 digits + check. A code in neither table throws
    // NotFoundException.
    for (int parityPatternType = 0; parityPatternType <= 1; parityPatternType++) {
      for (int digit = 0; digit < 10; digit++) {
        if (lookupCode == parityPatterns[parityPatternType][digit]) {
          theString.insert(0, (char)('0' + parityPatternType));
          theString.append((char)('0' + digit));
          return;
        }
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  @Override
  protected boolean isValidCode(String upceString) throws FormatException {
	      // The checksum runs over the 12-digit UPC-A expansion, not the 8 raw characters.
	      return super.isValidCode(expandUpceToUpca(upceString));
    }
  
  @Override
  protected int[] findEndGuard(BitArray row, int rowOffset) throws NotFoundException {
    // The six-element end guard is searched with whiteFirst true, unlike the default 1-1-1 end
    // guard.
    return findGuard(row, rowOffset, true, endGuardPattern);
  }

  /**
   * Decodes the six data digits and records which of them use G patterns.
   */
  @Override
  protected int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException {

    final int[] visual3 = counters;
    visual3[0] = 0;
    visual3[1] = 0;
    visual3[2] = 0;
    visual3[3] = 0;
    int end = row.getSize();
    int rowOffset = startRange[1];

    int lgPatternFound = 0;

    // This stops after six digits or at the row end, whichever comes first.
    for (int count = 0; count < 6 && rowOffset < end; count++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, allPatterns);
      // The digit is the same for its L and its G match.
      resultString.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        // Moves past all four elements of the digit just read.
        rowOffset += counter;
      }
      if (bestMatch >= 10) {
        // The first digit sets bit 5 and the sixth sets bit 0, matching the tables read left to
        // right. G on the first three digits gives 0b111000, which means system 0, check 0.
        lgPatternFound |= 1 << (5 - count);
      }
    }

    appendSystemAndCheck(resultString, lgPatternFound);

    return rowOffset;
  }

  @Override
  BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.UPC_E;
  }
}
