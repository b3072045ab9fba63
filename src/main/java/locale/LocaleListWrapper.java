/*
 * Presents one locale list API over two delegates: on SDK 24 and later it wraps a platform
 * LocaleList, and earlier it uses the pre-24 delegate. Equality, hashing and text all forward to
 * the delegate. parseLocaleTag also turns a tag string into a Locale.
 */
package locale;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper {
    private LocaleListDelegate impl;

    private LocaleListWrapper(LocaleListDelegate impl) {
        this.impl = impl;
    }

    public static LocaleListWrapper of(Locale... list) {
        if (Build.VERSION.SDK_INT >= 24) {
            return forLocaleList(new LocaleList(list));
        }
        return new LocaleListWrapper(new LocaleListPreApi24Delegate(list));
    }

    public static LocaleListWrapper forLocaleList(LocaleList localeList) {
        return new LocaleListWrapper(new LocaleListApi24Delegate(localeList));
    }

    public Locale get(int index) {
        return impl.getLocale(index);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is decided by the delegates.
        return other instanceof LocaleListWrapper && impl.equals(((LocaleListWrapper) other).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    static Locale parseLocaleTag(String languageTag) {
        // A hyphen takes precedence: "en-US_x" splits only on "-", into en and US_x. Up to three
        // parts become language, country and variant, and any further parts are dropped.
        if (languageTag.contains("-")) {
            // The -1 limit keeps trailing empty parts, so "en-" gives language en with an empty
            // country.
            String[] args = languageTag.split("-", -1);
            if (args.length > 2) {
                return new Locale(args[0], args[1], args[2]);
            }
            if (args.length > 1) {
                return new Locale(args[0], args[1]);
            }
            if (args.length == 1) {
                return new Locale(args[0]);
            }
        } else if (!languageTag.contains("_")) {
            // A tag with neither separator is taken whole as the language.
            return new Locale(languageTag);
        } else {
            String[] args = languageTag.split("_", -1);
            if (args.length > 2) {
                return new Locale(args[0], args[1], args[2]);
            }
            if (args.length > 1) {
                return new Locale(args[0], args[1]);
            }
            if (args.length == 1) {
                return new Locale(args[0]);
            }
        }
        throw new IllegalArgumentException("Can not parse language tag: [" + languageTag + "]");
    }

    static {
        of();
    }
}
