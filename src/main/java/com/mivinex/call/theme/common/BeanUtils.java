package com.mivinex.call.theme.common;

import java.lang.reflect.Field;

/**
 * 反射工具类
 */
public class BeanUtils {

	/**
	 * Sets a field by name on the object, searching its class and then each superclass, so private
	 * and inherited fields are reached. A field that is not found or cannot be set is left as it is.
	 */
	public static void setFieldValue(Object object, String fieldName, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(object, value);
				return;
			} catch (NoSuchFieldException e) {
				// Not declared here: look in the superclass.
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
