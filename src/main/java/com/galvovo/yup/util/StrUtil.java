/*
 * Static string helpers for cutting text with an ellipsis (optionally logging a warning), joining
 * items with a delimiter (optionally skipping null or empty ones), and counting words.
 */
package com.galvovo.yup.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StrUtil {

	private final static Logger log = Logger.getLogger(StrUtil.class.getName());

	public static String trimToOneSpace(String text) {
		// Each leading or trailing whitespace run becomes one space, so "\t a b \n" yields " a b
		// ".
		return text.replaceAll("^\\s+|\\s+$", " ");
	}

	public static String cut(@Nullable String string, int maxLen) {
		if (string == null) {
			return "";
		} else if (string.length() <= maxLen) {
			return string;
		} else {
			// Keeps maxLen - 3 chars plus "...", so "abcdefgh" cut to 6 gives "abc...", exactly
			// six long.
			return string.substring(0, maxLen - 3) + "...";
		}
	}

	public static String cutWarn(@Nonnull String str, int maxLen, @Nonnull String fieldName) {
		if (str.length() > maxLen) {
			log.warning("Cutting " + fieldName + " of len " + str.length() + " to " + maxLen);
		}
		return cut(str, maxLen);
	}

	public static String join(@Nonnull String delimiter, @Nonnull Collection<?> s) {
		StringBuilder builder = new StringBuilder();
		Iterator<?> iter = s.iterator();
		while (iter.hasNext()) {
			builder.append(iter.next());
			// Leaving before the delimiter means none trails the last item; an empty collection
			// yields "".
			if (!iter.hasNext()) {
				break;
			}
			builder.append(delimiter);
		}
		return builder.toString();
	}

	public static String joinNoEmpty(@Nonnull String delimiter, @Nonnull String... strings) {
		List<String> l = new LinkedList<String>();
		for (String string : strings) {
			if (empty(string)) continue;
			l.add(string);
		}
		return join(delimiter, l);
	}

	public static boolean notEmpty(String s) {
		return !empty(s);
	}

	public static boolean empty(@Nullable String s) {
		return s == null || "".equals(s);
	}

	public static int wordCount(String text) {
		// Leading separators are stripped so split yields no empty first token: "  Hi. there!"
		// counts 2, while blank text leaves [""] and counts 0.
		String[] words = text.replaceFirst("^[\\s.;!?]+", "").split("[\\s.;!?]+");
		return words[0].isEmpty() ? 0 : words.length;
	}

}
