package barcode.decode2;

/**
 * Base of the UPC/EAN readers that report the length of their guard pattern.
 */
public abstract class UpcEanReaderBase extends UpcEanReader {

  /**
   * @return the number of elements in the start/end guard pattern
   */
  public abstract int getPatternLength();
}
