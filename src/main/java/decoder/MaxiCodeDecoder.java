/*
 * Error-corrects the codewords read from a MaxiCode symbol, then passes the data codewords on to
 * build a result. decode first repairs the 20-codeword primary message and reads the mode from it.
 * It then repairs the secondary message as two interleaved halves whose sizes depend on that mode.
 */
package decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class MaxiCodeDecoder {
    private final ReedSolomonDecoder decoder;

    public MaxiCodeDecoder() {
        decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    private void correctErrors(byte[] bytes, int start, int dataCodewords, int ecCodewords, int mode) throws ChecksumException {
        int codewords = dataCodewords + ecCodewords;

        // Mode 0 corrects every codeword; mode 1 takes the even positions and mode 2 the odd ones,
        // each half the size.
        int divisor = mode == 0 ? 1 : 2;

        int[] codewordBytes = new int[codewords / divisor];
        for (int i = 0; i < codewords; i++) {
            if (mode == 0 || i % 2 == (mode - 1)) {
                codewordBytes[i / divisor] = bytes[i + start] & 0xFF;
            }
        }
        try {
            // For example, with 84 data and 40 EC codewords each half holds 62 codewords, 20 of
            // them EC.
            decoder.decode(codewordBytes, ecCodewords / divisor);
        } catch (ReedSolomonException ignored) {
            throw ChecksumException.getChecksumInstance();
        }

        // Only data codewords are written back into bytes, in place.
        for (int i = 0; i < dataCodewords; i++) {
            if (mode == 0 || i % 2 == (mode - 1)) {
                bytes[i + start] = (byte) codewordBytes[i / divisor];
            }
        }
    }

    public DecoderResult decode(BitMatrix matrix, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException {
        byte[] bytes = new BitStreamReader(matrix).toBytes();

        // Correction must come before the mode is read from the low four bits of the first
        // codeword.
        correctErrors(bytes, 0, 10, 10, 0);
        int mode = bytes[0] & 0x0F;

        int total = 0;
        switch (mode) {
            case 2:
            case 3:
            case 4:
                correctErrors(bytes, 20, 84, 40, 1);
                correctErrors(bytes, 20, 84, 40, 2);
                total = 94;
                break;

            case 5:
                correctErrors(bytes, 20, 68, 56, 1);
                correctErrors(bytes, 20, 68, 56, 2);
                total = 78;
                break;

            default:
                throw FormatException.getFormatInstance();
        }

        byte[] totalBytes = new byte[total];
        System.arraycopy(bytes, 0, totalBytes, 0, 10);
        // total is the 10 primary data codewords plus the secondary data, e.g. 10 + 84 = 94; the
        // primary EC codewords at 10 to 19 are skipped.
        System.arraycopy(bytes, 20, totalBytes, 10, total - 10);

        return ViewConfig.buildResult(totalBytes, mode);
    }
}
