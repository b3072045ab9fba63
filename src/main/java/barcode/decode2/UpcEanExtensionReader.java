package barcode.decode2;

import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the optional 2- or 5-digit add-on that may follow a UPC/EAN code. The reading is zxing's
 * own (oned.UPCEANExtensionSupport); zxing keeps that class package-private, so it is reached by
 * reflection.
 */
final class UpcEanExtensionReader {
  private final Object support;
  private final Method decodeRow;

  /**
   * The lookups are done once per instance, so each row costs only a reflective invoke. A zxing
   * build missing the class fails here with IllegalStateException.
   */
  UpcEanExtensionReader() {
    try {
      Class<?> supportClass = Class.forName("com.google.zxing.oned.UPCEANExtensionSupport");
      Constructor<?> constructor = supportClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      support = constructor.newInstance();
      // The parameter types must match zxing's signature exactly, with primitive int.class rather
      // than Integer.class, or the lookup finds nothing.
      decodeRow = supportClass.getDeclaredMethod("decodeRow", int.class, BitArray.class, int.class);
      decodeRow.setAccessible(true);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @param rowOffset first pixel after the main code's end guard
   * @return the add-on digits, with its own result points and metadata
   * @throws NotFoundException if no add-on follows
   */
  Result decodeRow(int rowNumber, BitArray row, int rowOffset) throws NotFoundException {
    try {
      // The ints are boxed here and unboxed by invoke.
      return (Result) decodeRow.invoke(support, rowNumber, row, rowOffset);
    } catch (InvocationTargetException e) {
      // NotFoundException is rethrown as itself so callers can treat a missing add-on exactly as
      // they treat zxing's own readers. Other causes are unwrapped or wrapped below.
      if (e.getCause() instanceof NotFoundException) {
        throw (NotFoundException) e.getCause();
      }
      if (e.getCause() instanceof RuntimeException) {
          throw (RuntimeException) e.getCause();
      }
      throw new IllegalStateException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
