package com.mx.garrano.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List工具
 */
public class ListUtils {

	private ListUtils() {
		throw new AssertionError();
	}

	/**
	 * null或没有元素
	 */
	public static <V> boolean isEmpty(List<V> sourceList) {
		return sourceList == null || sourceList.size() == 0;
	}

	/**
	 * 按顺序逐个比较(元素用equals), 两个空列表(null或没有元素)相等
	 */
	public static <V> boolean isEquals(List<V> actual, List<V> expected) {
		if (isEmpty(actual)) {
			return isEmpty(expected);
		}
		if (isEmpty(expected) || actual.size() != expected.size()) {
			return false;
		}
		for (int i = 0; i < actual.size(); i++) {
			if (!ObjectUtils.isEquals(actual.get(i), expected.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 不计顺序比较两个列表的内容: 元素可比较(Comparable)时先排序再逐个比较
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <V> boolean compare(List<V> a, List<V> b) {
		if (isEmpty(a)) {
			return isEmpty(b);
		}
		if (isEmpty(b) || a.size() != b.size()) {
			return false;
		}
		// Sorting works on copies, so the caller's lists keep their order.
		List<V> first = new ArrayList<V>(a);
		List<V> second = new ArrayList<V>(b);
		// Only the first element is checked. A null or a mixed type later in the list makes the
		// sort throw, which is handled below.
		if (first.get(0) instanceof Comparable) {
			// If either sort throws, both lists are compared in their original order, so the same
			// items in a different order then compare unequal.
			try {
				Collections.sort((List) first);
				Collections.sort((List) second);
			} catch (RuntimeException e) {
				// 不能排序(含null或类型不同)时按原顺序比较
				first = a;
				second = b;
			}
		}
		return isEquals(first, second);
	}

	/**
	 * 通过序列化深拷贝列表, 元素须实现Serializable
	 */
	public static <V> List<V> deepCopy(List<V> src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		// Every element and the list itself must be Serializable, or writeObject throws
		// NotSerializableException.
		out.writeObject(src);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
		@SuppressWarnings("unchecked")
		List<V> dest = (List<V>) in.readObject();
		in.close();
		return dest;
	}
}
