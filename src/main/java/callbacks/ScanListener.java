package callbacks;

/**
 * Receives the text of a barcode read by the scanner. isUserBarcode is the flag the scan was
 * started with: true when the library card is scanned at login, false when a product code is
 * scanned for a search.
 */
public interface ScanListener {
    /**
     * isUserBarcode is false when the scanner was opened without that argument.
     */
    void onBarcodeScanned(String barcode, boolean isUserBarcode);
}
