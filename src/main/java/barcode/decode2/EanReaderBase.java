package barcode.decode2;

public abstract class EanReaderBase extends UpcEanReaderBase
{

	/**
	 * @return the length of the UPC/EAN start/end guard pattern
	 */
	@Override
	public int getPatternLength()
	{
		// Both guards use the 1-1-1 pattern, so this length is 3.
		return UpcEanReader.startPattern.length;
	}
}
