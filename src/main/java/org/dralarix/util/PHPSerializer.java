package org.dralarix.util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes Java values in the format of PHP's serialize(): arrays and maps become PHP arrays,
 * integers and strings PHP's i: and s: values.
 */
public class PHPSerializer {

	public byte[] serialize(Object value) throws IllegalAccessException, InvocationTargetException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, value);
		return out.toByteArray();
	}

	private void write(ByteArrayOutputStream out, Object value) {
		if (value instanceof Integer) {
			append(out, "i:" + value + ";");
		} else if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			append(out, "a:" + array.length + ":{");
			for (int i = 0; i < array.length; i++) {
				append(out, "i:" + i + ";");
				write(out, array[i]);
			}
			append(out, "}");
		} else if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			append(out, "a:" + map.size() + ":{");
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				write(out, entry.getKey());
				write(out, entry.getValue());
			}
			append(out, "}");
		} else {
			byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
			append(out, "s:" + bytes.length + ":\"");
			out.write(bytes, 0, bytes.length);
			append(out, "\";");
		}
	}

	private void append(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}
}
