/*
 * Holds one boxed Boolean constant, DISABLED, set to false.
 */
package app.constants;

public final class Flags {
    public static final Boolean DISABLED = false;
}
