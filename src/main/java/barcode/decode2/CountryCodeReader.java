package barcode.decode2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Names the country of the GS1 prefix of an EAN-13 or UPC-A code, e.g. "US/CA" for prefix 0. The
 * prefix table is zxing's own (oned.EANManufacturerOrgSupport); zxing keeps that class
 * package-private, so it is reached by reflection.
 */
final class CountryCodeReader {
  private final Object support;
  private final Method lookup;

  /**
   * The reflective lookups are done once here. A zxing build without this class or method fails at
   * construction with IllegalStateException, not at the first lookup.
   */
  CountryCodeReader() {
    try {
      Class<?> supportClass = Class.forName("com.google.zxing.oned.EANManufacturerOrgSupport");
      Constructor<?> constructor = supportClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      support = constructor.newInstance();
      lookup = supportClass.getDeclaredMethod("lookupCountryIdentifier", String.class);
      lookup.setAccessible(true);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return the country identifier, or null if the prefix is not assigned to a country
   */
  String lookupCountry(String productCode) {
    try {
      // The product code is passed through unchanged; zxing reads the prefix from its leading
      // digits.
      return (String) lookup.invoke(support, productCode);
    } catch (InvocationTargetException e) {
      // zxing's runtime exceptions surface as themselves; any checked cause is wrapped in
      // IllegalStateException.
      if (e.getCause() instanceof RuntimeException) {
          throw (RuntimeException) e.getCause();
      }
      throw new IllegalStateException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
