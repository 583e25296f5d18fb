package com.ralnotra.common.xml.arbor;

import java.lang.reflect.Method;

/**
 * 反射工具
 */
class IntrospectionUtil {

    /**
     * The first public method of that name taking paramCount parameters.
     */
    static Method getMethod(Class<?> klass, String name, int paramCount) throws NoSuchMethodException {
        for (Method method : klass.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == paramCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(klass.getName() + "." + name);
    }

    /**
     * The text as the setter's parameter type: String, or int/Integer.
     */
    static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value.trim());
        }
        if (type.isAssignableFrom(String.class)) {
            return value;
        }
        throw new IllegalArgumentException("cannot convert [" + value + "] to " + type.getName());
    }
}
