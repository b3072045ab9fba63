/*
 * Lets callers read locales by index and reach the underlying list object.
 */
package locale;

import java.util.Locale;

interface LocaleListDelegate {
    Locale getLocale(int i);

    Object getWrapped();
}
