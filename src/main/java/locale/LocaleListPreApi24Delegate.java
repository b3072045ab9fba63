package locale;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Locale list for platforms without LocaleList (below API 24): the locales in order, each kept
 * once. There is no platform list to wrap.
 */
final class LocaleListPreApi24Delegate implements LocaleListDelegate {
    private final Locale[] list;

    LocaleListPreApi24Delegate(Locale... locales) {
        // A null entry throws; a locale given twice is kept at its first position only.
        Locale[] unique = new Locale[locales.length];
        HashSet<Locale> seen = new HashSet<>();
        int count = 0;
        for (int i = 0; i < locales.length; i++) {
            Locale locale = locales[i];
            if (locale == null) {
                throw new NullPointerException("list[" + i + "] is null");
            }
            if (seen.add(locale)) {
                // clone gives the list its own Locale objects.
                unique[count++] = (Locale) locale.clone();
            }
        }
        // Trimmed to the count kept, e.g. (en, fr, en) gives a list of two.
        this.list = Arrays.copyOf(unique, count);
    }

    @Override
    public Locale getLocale(int index) {
        // An index out of range gives null rather than throwing, as does any index on an empty
        // list.
        return (index >= 0 && index < list.length) ? list[index] : null;
    }

    @Override
    public Object getWrapped() {
        // Below API 24 there is no platform LocaleList to hand out.
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // Order counts: (en, fr) and (fr, en) are not equal.
        return other instanceof LocaleListPreApi24Delegate
                && Arrays.equals(list, ((LocaleListPreApi24Delegate) other).list);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(list);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("[");
        for (int i = 0; i < list.length; i++) {
            if (i > 0) {
                result.append(',');
            }
            // Language tags joined without spaces, e.g. [en-US,fr-FR].
            result.append(list[i].toLanguageTag());
        }
        return result.append(']').toString();
    }
}
