package decoder;

import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the 144 six-bit codewords of a sampled 30 x 33 MaxiCode grid. The bit layout table is
 * zxing's own (maxicode.decoder.BitMatrixParser); zxing keeps that class package-private, so it is
 * reached by reflection.
 */
final class BitStreamReader {
    private final BitMatrix matrix;

    BitStreamReader(BitMatrix matrix) {
        this.matrix = matrix;
    }

    /**
     * The reflective lookups are repeated on every call. The result is the codewords as read from
     * the grid, each value 0 to 63.
     */
    byte[] toBytes() {
        try {
            Class<?> parserClass = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser");
            Constructor<?> constructor = parserClass.getDeclaredConstructor(BitMatrix.class);
            constructor.setAccessible(true);
            Method readCodewords = parserClass.getDeclaredMethod("readCodewords");
            readCodewords.setAccessible(true);
            return (byte[]) readCodewords.invoke(constructor.newInstance(matrix));
        } catch (InvocationTargetException e) {
            // zxing's runtime exceptions surface as themselves; checked causes are wrapped in
            // IllegalStateException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
