/*
 * Provides null-tolerant equality and hashing, plus a builder that collects key=value entries and
 * renders them as SimpleName{key=value, ...}.
 */
package common.api;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for common object operations.
 */
public final class ObjectsHelper {

    public static boolean equal(Object o1, Object o2) {
        // The identity check means two nulls are equal. A null o1 with a non-null o2 is unequal,
        // and equals is only called on a non-null o1.
        return o1 == o2 || o1 != null && o1.equals(o2);
    }

    public static int hash(Object... objects) {
        // The arguments are hashed as one array, so order matters: hash(a, b) and hash(b, a)
        // generally differ.
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object obj) {
        return new ToStringHelper(obj);
    }


    /**
     * Builds a readable string of an object's fields.
     */
    public static final class ToStringHelper {

        private final List<String> fields;
        private final Object object;

        private ToStringHelper(Object obj) {
            this.object = Preconditions.checkNotNull(obj);
            this.fields = new ArrayList<>();
        }

        public final ToStringHelper add(String key, Object value) {
            List<String> fields = this.fields;
            // A null key throws from checkNotNull, while a null value is written as the text
            // "null".
            String keyText = String.valueOf(Preconditions.checkNotNull(key));
            String valueText = String.valueOf(value);
            // The capacity is sized exactly for the key, '=', and the value.
            StringBuilder entry = (new StringBuilder(keyText.length() + 1 + valueText.length())).append(keyText);
            entry.append("=").append(valueText);
            fields.add(entry.toString());
            return this;
        }

        @Override
        public final String toString() {
            StringBuilder result = new StringBuilder(100).append(this.object.getClass().getSimpleName());
            result.append('{');

            int fieldsSize = this.fields.size();

            for(int i = 0; i < fieldsSize; ++i) {
                result.append(this.fields.get(i));

                // A separator goes only between entries: fields a=1 and b=2 on a Foo give
                // "Foo{a=1, b=2}", and no fields give "Foo{}".
                if (i < fieldsSize - 1) {
                    result.append(", ");
                }
            }

            return result.append('}').toString();
        }
    }
}
