package pdf417;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import barcode.decode2.UpcEReader;

/**
 * The tree's copies of zxing that the card and scanner jobs use: its PDF417 writer (the drawn card) and reader
 * (a scanned card) agree, and its UPC-E reader finds a symbol's guards (the start guard begins with a bar).
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCopiesTest {

    @Test
    public void copiesReadWhatIsWritten() throws Exception {
        // A bare card number and a longer text with spaces and letters.
        for (String text : new String[] {"21000000001", "Springfield Library card 21000000001"}) {
            // 400 by 200 is the requested size of the drawn symbol.
            BitMatrix matrix = new Pdf417Writer().encode(text, BarcodeFormat.PDF_417, 400, 200);
            assertEquals(text, new Pdf417Reader().decode(image(matrix)).getText());
        }

        // UPC-E 0 123456 5: start guard, six digits in the L/G parities of number system 0 and check digit 5
        // (G L L G G L), end guard.
        String[] l = {"0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111", "0111011",
            "0110111", "0001011"};
        String[] g = {"0100111", "0110011", "0011011", "0100001", "0011101", "0111001", "0000101", "0010001",
            "0001001", "0010111"};
        // 3 guard modules + 6 digits × 7 + 6 end modules = 51 modules. Digits 1 to 6 take parities
        // G L L G G L.
        String modules = "101" + g[1] + l[2] + l[3] + g[4] + g[5] + l[6] + "010101";
        // 10 blank modules of quiet zone on each side, 3 pixels per module: (51 + 20) × 3 = 213
        // pixels wide, 40 high.
        BitMatrix upce = new BitMatrix((modules.length() + 20) * 3, 40);
        for (int m = 0; m < modules.length(); m++) {
            if (modules.charAt(m) == '1') {
                // m + 10 skips the left quiet zone; each bar fills its full 40-pixel height.
                upce.setRegion((m + 10) * 3, 0, 3, 40);
            }
        }
        // The reader gives number system, six digits and check digit: 0, 123456, 5.
        assertEquals("01234565", new UpcEReader().decode(image(upce)).getText());
    }

    private static BinaryBitmap image(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A set module is drawn opaque black and a clear one opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }
}
