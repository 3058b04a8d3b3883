/*
 * Copies properties by name from orig to dest, using commons-beanutils descriptors and reflective
 * calls. Each readable property of orig is matched with a writable property of dest, and its value
 * goes through convert before the setter is called.
 */
package cn.org.ralrivel.seis.convert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Copies the properties two beans of different classes share by name. A null value, a property
 * missing on either side and one whose types don't meet (text against a number) are skipped;
 * numbers are converted between int, long, float and double.
 */
public class BeanCopyUtils {

	public static void copyProperties(Object dest, Object orig) throws IllegalAccessException,
			InvocationTargetException {
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(orig)) {
			Method getter = pd.getReadMethod();
			// Every object has a read-only "class" property from getClass, which is never copied.
			if (getter == null || pd.getName().equals("class")) {
				continue;
			}
			PropertyDescriptor to;
			try {
				to = PropertyUtils.getPropertyDescriptor(dest, pd.getName());
			} catch (NoSuchMethodException e) {
				continue;
			}
			if (to == null || to.getWriteMethod() == null) {
				continue;
			}
			// An exception thrown by a getter or setter ends the whole copy, and the properties
			// already written stay written.
			Object value = getter.invoke(orig);
			if (value == null) {
				continue;
			}
			Object v = convert(value, to.getPropertyType());
			if (v != null) {
				to.getWriteMethod().invoke(dest, v);
			}
		}
	}

	/**
	 * The value as the given type, or null where it can't be had.
	 */
	private static Object convert(Object value, Class<?> type) {
		// A reference target that already accepts the value gets it unchanged. For a primitive
		// target, isInstance is always false, so those fall through to the checks below.
		if (!type.isPrimitive() && type.isInstance(value)) {
			return value;
		}
		if (!(value instanceof Number)) {
			// A non-number is kept only for its own primitive type, such as a Boolean into a
			// boolean. A String into an int property gives null and is skipped.
			return type == MethodUtils.getPrimitiveType(value.getClass()) ? value : null;
		}
		Number n = (Number) value;
		// The conversion narrows without any check: 3.9 into int gives 3, and 2^40 as a long into
		// int gives 0.
		if (type == int.class || type == Integer.class) {
			return n.intValue();
		} else if (type == long.class || type == Long.class) {
			return n.longValue();
		} else if (type == float.class || type == Float.class) {
			return n.floatValue();
		} else if (type == double.class || type == Double.class) {
			return n.doubleValue();
		}
		// Other targets, such as short, BigDecimal or String, get null, so the property is
		// skipped.
		return null;
	}
}
