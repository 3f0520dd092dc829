package com.mx.garrano.utils;

import java.lang.reflect.Field;

/**
 * 反射读取对象的字段(包括父类中的私有字段)
 * 用法: ReflectUtils.reflect(obj).field("name").get()
 */
public class ReflectUtils {
	private final Object object;

	private ReflectUtils(Object object) {
		this.object = object;
	}

	public static ReflectUtils reflect(Object object) {
		return new ReflectUtils(object);
	}

	/**
	 * 取字段的值, 包装成新的ReflectUtils
	 */
	public ReflectUtils field(String name) {
		if (object == null) {
			throw new IllegalStateException("null object");
		}
		Class<?> type = object.getClass();
		// The search starts at the runtime class and walks up, so a field redeclared in a subclass
		// hides the superclass one.
		while (type != null) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				// A null value is wrapped too. Calling field on the result then throws
				// IllegalStateException.
				return new ReflectUtils(f.get(object));
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("no field " + name);
	}

	@SuppressWarnings("unchecked")
	public <T> T get() {
		// The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
		return (T) object;
	}
}
