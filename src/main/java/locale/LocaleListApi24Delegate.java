/*
 * Backs LocaleListDelegate with a platform LocaleList, forwarding index lookups, equality, hashing
 * and text to it.
 */
package locale;

import android.os.LocaleList;

import java.util.Locale;

final class LocaleListApi24Delegate implements LocaleListDelegate {
    private final LocaleList list;

    LocaleListApi24Delegate(LocaleList wrapped) {
        this.list = wrapped;
    }

    @Override
    public Locale getLocale(int index) {
        return this.list.get(index);
    }

    @Override
    public Object getWrapped() {
        return this.list;
    }

    @Override
    public boolean equals(Object other) {
        // other must be a LocaleListDelegate. The wrapped objects are compared, so equality holds
        // only when both wrap equal LocaleLists.
        return this.list.equals(((LocaleListDelegate) other).getWrapped());
    }

    @Override
    public int hashCode() {
        return this.list.hashCode();
    }

    @Override
    public String toString() {
        return this.list.toString();
    }
}
