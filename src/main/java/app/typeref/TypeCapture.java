/*
 * Captures a generic Java type so it survives erasure, either from the type argument of an
 * anonymous subclass or from an explicit Type. It canonicalizes the type with Gson's internal
 * helpers and caches the raw class and hash. Equality follows the captured type.
 */
package app.typeref;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeCapture<T> {

    final Type type;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Meant for subclass use such as new TypeCapture<List<String>>() {}, which captures
     * List<String> with raw type List.
     */
    protected TypeCapture() {
        this.type = captureTypeArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        this.hash = type.hashCode();
    }

    /**
     * Rejects a null type through checkNotNull before canonicalizing.
     */
    TypeCapture(Type type) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static <T> TypeCapture<T> fromClass(Class<T> type) {
        return new TypeCapture<T>(type);
    }

    public static TypeCapture<?> fromType(Type type) {
        return new TypeCapture<Object>(type);
    }

    static Type captureTypeArgument(Class<?> tokenClazz) {
        Type superclassType = tokenClazz.getGenericSuperclass();

        // A direct subclass that gives no type argument reaches this branch and fails at
        // construction.
        if (superclassType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        // Only the first type argument of the superclass is captured.
        Type captured = ((ParameterizedType) superclassType).getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(captured);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares only the canonical captured types, so a fromType instance and an anonymous
        // subclass for the same type are equal.
        return o instanceof TypeCapture && $Gson$Types.equals(type, ((TypeCapture<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
