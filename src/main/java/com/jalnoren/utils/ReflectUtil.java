/*
 * Invokes public methods by name and argument count through reflection, and creates objects by
 * class name with the no-argument constructor.
 */
package com.jalnoren.utils;

import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectUtil {

	public static Object invokeMethod(Object object, String methodName) throws Exception {
		return invokeMethod(object, methodName, new Object[0]);
	}

	/**
	 * 调用object中名称和参数个数相符的public方法
	 */
	public static Object invokeMethod(Object object, String methodName, Object[] args) throws Exception {
		// Parameter types are not compared. When overloads share a name and a count, whichever one
		// getMethods() lists first is called, and that order is unspecified. Inherited public
		// methods are included.
		for (Method method : object.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
				// An exception thrown inside the called method arrives wrapped in
				// InvocationTargetException.
				return method.invoke(object, args);
			}
		}
		// Reached when no public method matches, for example a private method or a wrong argument
		// count.
		throw new NoSuchMethodException(object.getClass().getName() + "." + methodName);
	}

	public static Object newInstance(String className) throws Exception {
		return Class.forName(className).newInstance();
	}
}
