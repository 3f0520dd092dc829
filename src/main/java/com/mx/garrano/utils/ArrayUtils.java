/*
 * Finds the element before or after a given value in an array, optionally wrapping around at the
 * ends. The int and long overloads reject empty arrays, box the array through ObjectUtils and
 * delegate to the generic versions. The generic versions find the first element equal to attr by
 * ObjectUtils.isEquals and return its neighbour, or defaultValue when there is none.
 */
package com.mx.garrano.utils;

public class ArrayUtils {
    /**
     * Static-only class; the constructor throws, so even reflective instantiation fails.
     */
    private ArrayUtils() {
        throw new AssertionError();
    }

    /**
     * Unlike the generic form, an empty primitive array throws instead of returning defaultValue.
     */
    public static int getLast(int[] source, int attr, int defaultValue, boolean cycle) {
        if (source.length != 0) {
            return getLast(ObjectUtils.transformIntArray(source), attr, defaultValue, cycle);
        } else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

    public static long getLast(long[] source, long attr, long defaultValue, boolean cycle) {
        if (source.length != 0) {
            return getLast(ObjectUtils.transformLongArray(source), attr, defaultValue, cycle);
        } else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

    public static <V> V getLast(V[] source, V attr, V defaultValue, boolean cycle) {
        if (isEmpty(source)) {
            return defaultValue;
        }

        // Only the first match counts. Example: {1,2,3} with attr 2 returns 1; with attr 1 it
        // returns 3 when cycle is true and defaultValue otherwise; attr 4 returns defaultValue.
        int result = -1;
        for (int i = 0; i < source.length; i++) {
            if (ObjectUtils.isEquals(attr, source[i])) {
                result = i;
                break;
            }
        }

        if (result == -1) {
            return defaultValue;
        } else if (result == 0) {
            return cycle ? source[source.length - 1] : defaultValue;
        } else {
            return source[result - 1];
        }
    }

    /**
     * Uses null as the default when there is no previous element.
     */
    public static <V> V getLast(V[] source, V attr, boolean cycle) {
        return getLast(source, attr, null, cycle);
    }

    public static int getNext(int[] source, int attr, int defaultValue, boolean cycle) {
        if (source.length != 0) {
            return getNext(ObjectUtils.transformIntArray(source), attr, defaultValue, cycle);
        } else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

    public static long getNext(long[] source, long attr, long defaultValue, boolean cycle) {
        if (source.length != 0) {
            return getNext(ObjectUtils.transformLongArray(source), attr, defaultValue, cycle);
        } else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

    public static <V> V getNext(V[] source, V attr, V defaultValue, boolean cycle) {
        if (isEmpty(source)) {
            return defaultValue;
        }

        // Example: {1,2,3} with attr 2 returns 3; with attr 3 it returns 1 when cycle is true and
        // defaultValue otherwise.
        int result = -1;
        for (int i = 0; i < source.length; i++) {
            if (ObjectUtils.isEquals(attr, source[i])) {
                result = i;
                break;
            }
        }

        if (result == -1) {
            return defaultValue;
        } else if (result == source.length - 1) {
            return cycle ? source[0] : defaultValue;
        } else {
            return source[result + 1];
        }
    }

    public static <V> V getNext(V[] source, V attr, boolean cycle) {
        return getNext(source, attr, null, cycle);
    }

    /**
     * Treats a null array and a zero-length array alike.
     */
    public static <V> boolean isEmpty(V[] source) {
        if (source == null || source.length == 0) {
            return true;
        }
        return false;
    }
}
