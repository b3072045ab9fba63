package decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns corrected MaxiCode data codewords into text. The character sets and the structured
 * carrier message of modes 2 and 3 are zxing's own (maxicode.decoder.DecodedBitStreamParser);
 * zxing keeps that class package-private, so it is reached by reflection.
 */
final class ViewConfig {

    private ViewConfig() {
    }

    /**
     * mode is the symbol's mode number; for 2 and 3 zxing also reads the structured carrier
     * message.
     */
    static DecoderResult buildResult(byte[] bytes, int mode) throws FormatException {
        try {
            Class<?> parserClass = Class.forName("com.google.zxing.maxicode.decoder.DecodedBitStreamParser");
            Method decode = parserClass.getDeclaredMethod("decode", byte[].class, int.class);
            decode.setAccessible(true);
            // decode is static, so the receiver is null.
            return (DecoderResult) decode.invoke(null, bytes, mode);
        } catch (InvocationTargetException e) {
            // FormatException is rethrown as itself so bad data is reported the way zxing's own
            // decoder reports it.
            if (e.getCause() instanceof FormatException) {
                throw (FormatException) e.getCause();
            }
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
