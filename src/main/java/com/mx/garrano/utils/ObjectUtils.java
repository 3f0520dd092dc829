package com.mx.garrano.utils;

/**
 * object utils.
 * 
 */
public class ObjectUtils {
	/**
	 * The constructor throws so the class cannot be instantiated, even through reflection; all
	 * members are static.
	 */
	private ObjectUtils() {
		throw new AssertionError();
	}

	/**
	 * Null sorts before any non-null value, and two nulls compare equal. Otherwise a must
	 * implement Comparable, or a ClassCastException is thrown.
	 */
	public static <V> int compare(V a, V b) {
		// -1 means null is less than not null.
		return (a == null) ? (b == null ? 0 : -1) : (b == null ? 1 : ((Comparable) a).compareTo(b));
	}

	/**
	 * is equals. same as Object.equals with null support. 
	 */
	public static boolean isEquals(Object a, Object b) {
		// The identity check covers the case where both are null and skips equals when both point
		// to the same object.
		return (a == b) || (a == null ? b == null : a.equals(b));
	}


	/**
	 * null string to empty string.
	 * <p>
	 * <pre>
	 * ObjectUtils.nullStrToEmpty(null)   = ""
	 * ObjectUtils.nullStrToEmpty("")     = ""
	 * ObjectUtils.nullStrToEmpty("aaa")  = "aaa"
	 * </pre>
	 * 
	 */
	public static String nullStrToEmpty(Object str) {
		// A non-String is converted with its own toString, so a value of 5 gives "5".
		return (str == null ? "" : (str instanceof String ? (String) str : str.toString()));
	}
	/**
	 * 把整型吧Integer的数组转化为int的数组
	 *
	 * @param integerArray
	 * @return
	 */
	public static int[] transformIntArray(Integer[] integerArray) {
		// A null array throws NullPointerException. A null element throws when it is auto-unboxed.
		int len = integerArray.length;
		int[] intArray = new int[len];
		for (int i = 0; i < len; i++) {
			intArray[i] = integerArray[i];
		}
		return intArray;
	}
	/**
	 * 把一个int的数组,转化为Integer的数组
	 *
	 * @param intArray
	 * @return
	 */
	public static Integer[] transformIntArray(int[] intArray) {
		// Each int is boxed, so the result has no null elements and the same length as the input.
		int len = intArray.length;
		Integer[] integerArray = new Integer[len];
		for (int i = 0; i < len; i++) {
			integerArray[i] = intArray[i];
		}
		return integerArray;
	}
	/**
	 * 把整型吧Long的数组转化为long的数组
	 *
	 * @param integerArray
	 * @return
	 */
	public static long[] transformLongArray(Long[] integerArray) {
		// A null element in the Long array throws NullPointerException on unboxing.
		int len = integerArray.length;
		long[] intArray = new long[len];
		for (int i = 0; i < len; i++) {
			intArray[i] = integerArray[i];
		}
		return intArray;
	}
	/**
	 * 把一个long的数组,转化为Long的数组
	 *
	 * @param intArray
	 * @return
	 */
	public static Long[] transformLongArray(long[] intArray) {
		int len = intArray.length;
		Long[] integerArray = new Long[len];
		for (int i = 0; i < len; i++) {
			integerArray[i] = intArray[i];
		}
		return integerArray;
	}
}
