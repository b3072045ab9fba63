package app.keys;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

/**
 * Value key made of two items and a finder pattern. Any of the three may be null. Equality and
 * hashing treat null as a value of its own, so two keys with null in the same place are equal.
 */
final class PairKey {
    private final DataCharacter first;
    private final DataCharacter second;
    private final FinderPattern finderPattern;

    PairKey(DataCharacter first, DataCharacter second, FinderPattern finderPattern, boolean secondMayBeNull) {

        this.first = first;
        this.second = second;
        this.finderPattern = finderPattern;
    }

    private static boolean equalsNullSafe(Object a, Object b) {
        return a == null
                ? b == null
                : a.equals(b);
    }

    private static int hashNullSafe(Object a) {
        return a == null
                ? 0
                : a.hashCode();
    }

    FinderPattern getFinderPattern() {
        return finderPattern;
    }

    DataCharacter getFirst() {
        return first;
    }

    DataCharacter getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PairKey)) {
            return false;
        }

        PairKey pairKey = (PairKey) o;
        return equalsNullSafe(first, pairKey.first)
                && equalsNullSafe(second, pairKey.second)
                && equalsNullSafe(finderPattern, pairKey.finderPattern);
    }

    public boolean isSecondNull() {
        return second == null;
    }

    @Override
    public int hashCode() {
        // XOR is order-blind, so keys with first and second swapped get the same hash. They stay
        // unequal because equals compares position by position.
        return hashNullSafe(first)
                ^ hashNullSafe(second)
                ^ hashNullSafe(finderPattern);
    }

    @Override
    public String toString() {
        // Shows the finder pattern's value, not the finder pattern itself.
        return "[ "
                + first
                + " , "
                + second
                + " : "
                + (finderPattern == null ? "null" : finderPattern.getValue())
                + " ]";
    }
}
