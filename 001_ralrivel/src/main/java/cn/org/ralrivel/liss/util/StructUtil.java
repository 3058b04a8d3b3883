/*
 * Builds a one-line text form of a javolution Struct by reflection. struct2String walks the public
 * instance fields and hands each value to value2String. value2String recurses into arrays and
 * nested Structs, and otherwise prints the member's own get() result.
 */
package cn.org.ralrivel.liss.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javolution.io.Struct;

/**
 * Text form of a javolution Struct: each public field as name=value, arrays element by element.
 */
public class StructUtil {

	public static String struct2String(Struct struct) {
		StringBuffer buf = new StringBuffer(struct.getClass().getSimpleName()).append("{");
		// getFields returns public fields only, inherited ones included; static fields are skipped
		// below.
		Field[] fields = struct.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()))
				continue;
			try {
				Object value = fields[i].get(struct);
				buf.append(fields[i].getName()).append("=").append(value2String(value)).append(" ");
			} catch (IllegalAccessException ex) {
			}
		}
		return buf.append("}").toString();
	}

	private static String value2String(Object value) throws IllegalAccessException {
		if (value instanceof Object[]) {
			Object[] a = (Object[]) value;
			StringBuffer buf = new StringBuffer("[");
			for (int i = 0; i < a.length; i++)
				buf.append(i > 0 ? "," : "").append(value2String(a[i]));
			return buf.append("]").toString();
		}
		if (value instanceof Struct)
			return struct2String((Struct) value);
		// A member without a get() method, or a null value, makes the reflective call throw. The
		// plain String.valueOf form is then used, so null prints as "null".
		try {
			// a Struct member: its value
			return String.valueOf(value.getClass().getMethod("get").invoke(value));
		} catch (Exception ex) {
			return String.valueOf(value);
		}
	}
}
