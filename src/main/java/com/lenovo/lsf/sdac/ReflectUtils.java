/*
 * Calls methods by name through reflection and returns null whenever lookup or invocation fails.
 */
package com.lenovo.lsf.sdac;

import java.lang.reflect.Method;

public class ReflectUtils {
	public static Object invoke(Object obj, String methodName,
			Class<?>[] paramTypes, Object... args) {
		try {
			// Public methods are found, including inherited ones; a missing one throws.
			Method method = obj.getClass().getMethod(methodName, paramTypes);
			return method.invoke(obj, args);
		} catch (Exception e) {
		}
		return null;
	}

	public static Object invokeClass(String className, String methodName,
			Class<?>[] paramTypes, Object... args) {
		try {
			Class<?> cls = Class.forName(className);
			// hasMethod scans only methods declared on this class, so an inherited method is
			// rejected here even though getMethod would find it.
			if (hasMethod(cls, methodName)) {
				Method method = cls.getMethod(methodName, paramTypes);
				// Passing the Class as the receiver succeeds only for static methods, whose
				// receiver is ignored.
				return method.invoke(cls, args);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean hasMethod(Class<?> cls, String methodName) {
		try {
			Method[] methods = cls.getDeclaredMethods();
			for (Method method : methods) {
				if (methodName.equals(method.getName())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
