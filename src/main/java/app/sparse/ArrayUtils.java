package app.sparse;

import java.util.Arrays;

/**
 * Array helpers of {@link SparseObjectArray}: empty arrays, the size to grow an array to, and a
 * search of the sorted part of an int array.
 */
final class ArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayUtils() {
    }

    /** A capacity of at least need, rounded up to a multiple of 8 so arrays grow in steps. */
    static int idealIntArraySize(int need) {
        // Adding 7 and then clearing the low three bits rounds up to a multiple of 8: 1 gives 8, 8
        // stays 8, 9 gives 16 and 0 gives 0.
        return (need + 7) & ~7;
    }

    /**
     * Index of value among the first size entries of the sorted array, or ~(insertion point) when
     * it is not there.
     */
    static int binarySearch(int[] array, int size, int value) {
        // Entries from size onward are ignored, so only the filled part has to be sorted.
        return Arrays.binarySearch(array, 0, size, value);
    }
}
