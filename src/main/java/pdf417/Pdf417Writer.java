package pdf417;

import h3.e_2;

import i2.g_2;
import i2.t_2;
import i2.u_2;

import java.nio.charset.Charset;
import java.util.Map;

import q2.b_2;

/**
 * Encodes text as a PDF417 bit matrix, orienting and scaling it to fit the requested size.
 */
public final class Pdf417Writer implements t_2 {

    private static b_2 encodeAndScale(e_2 encoder, String msg, int ecLevel, int width, int height, int margin) throws u_2 {
        encoder.e(msg, ecLevel);
        // Rows are rendered four times taller than modules are wide, at base scale 1.
        byte[][] originalScale = encoder.f().b(1, 4);
        boolean rotated = false;
        // Rotates when the requested shape and the matrix shape disagree in portrait versus
        // landscape.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }
        // Integer division: a 100-wide request for a 40-wide matrix gives scale 2; below 1 the
        // unscaled matrix is used.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = Math.min(scaleX, scaleY);
        if (scale > 1) {
            // Re-renders from the encoder rather than enlarging the base matrix, then rotates
            // again if the base was rotated.
            byte[][] scaledMatrix = encoder.f().b(scale, scale * 4);
            if (rotated) {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }
            return renderMatrix(scaledMatrix, margin);
        }
        return renderMatrix(originalScale, margin);
    }


    private static b_2 renderMatrix(byte[][] matrix, int margin) {
        int matrixWidth = matrix[0].length;
        int matrixHeight = matrix.length;
        int outputWidth = matrixWidth + margin * 2;
        int outputHeight = matrixHeight + margin * 2;
        b_2 output = new b_2(outputWidth, outputHeight);
        output.a();
        // Rows are written from the bottom up, so input row 0 lands at the lowest row inside the
        // margin.
        int padtop = output.g() - margin - 1;
        for (int ypos = 0; ypos < matrixHeight; ypos += 1, padtop -= 1) {
            byte[] inputMatrixY = matrix[ypos];
            for (int xpos = 0; xpos < matrixWidth; xpos += 1) {
                if (inputMatrixY[xpos] == 1) {
                    output.l(xpos + margin, padtop);
                }
            }
        }
        return output;
    }

    
    /**
     * Turns the matrix a quarter turn; a height by width input becomes width by height.
     */
    private static byte[][] rotateMatrix(byte[][] matrix) {
        int width = matrix[0].length;
        int height = matrix.length;
        byte[][] rotated = new byte[width][height];
        for (int y = 0; y < matrix.length; y += 1) {
            int targety = matrix.length - y - 1;
            for (int x = 0; x < matrix[0].length; x += 1) {
                rotated[x][targety] = matrix[y][x];
            }
        }
        return rotated;
    }

    @Override
    public b_2 a(String contents, i2.a_2 format,
            int width, int height, Map<g_2, ?> hints)
            throws u_2 {

        if (format != i2.a_2.PDF_417) {
            throw new IllegalArgumentException(
                    "Can only encode PDF_417, but got " + format);
        }

        e_2 encoder = new e_2();

        // Defaults of margin 30 and error-correction level 2 hold unless a hint overrides them.
        int margin = 30;
        int errorCorrectionLevel = 2;

        if (hints == null) {
            errorCorrectionLevel = 2;
        } else {
            if (hints.containsKey(g_2.PDF417_COMPACT)) {
                encoder.h((Boolean) hints
                        .get(g_2.PDF417_COMPACT));
            }

            if (hints.containsKey(g_2.PDF417_COMPACTION)) {
                encoder.i((h3.c_2) hints
                        .get(g_2.PDF417_COMPACTION));
            }

            if (hints.containsKey(g_2.PDF417_DIMENSIONS)) {
                h3.d_2 dimensions = (h3.d_2) hints
                        .get(g_2.PDF417_DIMENSIONS);
                encoder.j(dimensions.a(), dimensions.c(),
                        dimensions.b(), dimensions.d());
            }

            if (hints.containsKey(g_2.MARGIN)) {
                margin = ((Number) hints.get(g_2.MARGIN))
                        .intValue();
            }

            if (hints.containsKey(g_2.ERROR_CORRECTION)) {
                errorCorrectionLevel = ((Number) hints
                        .get(g_2.ERROR_CORRECTION)).intValue();
            }

            if (hints.containsKey(g_2.CHARACTER_SET)) {
                encoder.k(Charset
                        .forName((String) hints
                                .get(g_2.CHARACTER_SET)));
            }
        }

        return encodeAndScale(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    @Override
    public b_2 b(String contents, i2.a_2 format, int width, int height) throws u_2 {
        return a(contents, format, width, height, null);
    }

}
