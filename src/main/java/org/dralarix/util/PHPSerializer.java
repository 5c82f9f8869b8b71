package org.dralarix.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes Java values in the format of PHP's serialize(): arrays, collections and maps become PHP arrays,
 * {@link Serializable} objects write their own data (C:), other objects their bean properties (O:).
 */
public class PHPSerializer {

	public byte[] serialize(Object value) throws IllegalAccessException, InvocationTargetException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, value);
		return out.toByteArray();
	}

	private void write(ByteArrayOutputStream out, Object value) throws IllegalAccessException, InvocationTargetException {
		if (value == null) {
			append(out, "N;");
		} else if (value instanceof Boolean) {
			append(out, "b:" + ((Boolean) value ? 1 : 0) + ";");
		} else if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
			append(out, "i:" + value + ";");
		} else if (value instanceof Number) {
			append(out, "d:" + ((Number) value).doubleValue() + ";");
		} else if (value instanceof String || value instanceof Character) {
			writeString(out, value.toString());
		} else if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			append(out, "a:" + length + ":{");
			for (int i = 0; i < length; i++) {
				append(out, "i:" + i + ";");
				write(out, Array.get(value, i));
			}
			append(out, "}");
		} else if (value instanceof Collection) {
			write(out, ((Collection<?>) value).toArray());
		} else if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			append(out, "a:" + map.size() + ":{");
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				Object key = entry.getKey();
				write(out, key instanceof Number ? Long.valueOf(((Number) key).longValue()) : String.valueOf(key));
				write(out, entry.getValue());
			}
			append(out, "}");
		} else if (value instanceof Serializable) {
			byte[] data = ((Serializable) value).serialize();
			String className = value.getClass().getSimpleName();
			append(out, "C:" + className.length() + ":\"" + className + "\":" + data.length + ":{");
			out.write(data, 0, data.length);
			append(out, "}");
		} else {
			writeObject(out, value);
		}
	}

	private void writeObject(ByteArrayOutputStream out, Object value) throws IllegalAccessException, InvocationTargetException {
		BeanInfo beanInfo;
		try {
			beanInfo = Introspector.getBeanInfo(value.getClass(), Object.class);
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException("Can't serialize " + value.getClass(), e);
		}
		PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
		String className = value.getClass().getSimpleName();
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		int count = 0;
		for (PropertyDescriptor property : properties) {
			if (property.getReadMethod() != null) {
				writeString(fields, property.getName());
				write(fields, property.getReadMethod().invoke(value));
				count++;
			}
		}
		append(out, "O:" + className.length() + ":\"" + className + "\":" + count + ":{");
		out.writeBytes(fields.toByteArray());
		append(out, "}");
	}

	private void writeString(ByteArrayOutputStream out, String string) {
		byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
		append(out, "s:" + bytes.length + ":\"");
		out.write(bytes, 0, bytes.length);
		append(out, "\";");
	}

	private void append(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}
}
