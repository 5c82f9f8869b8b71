/*
 * Converts a ResourceBundle into Properties and copies string properties from one Properties
 * object into another.
 */
package com.galvovo.yup.util;

import java.util.Properties;
import java.util.ResourceBundle;

public class PropertiesUtil {

	public static Properties resourceBundleToProperties(ResourceBundle bundle) {
		Properties properties = new Properties();
		// ResourceBundle.keySet also covers parent bundles, so inherited entries are copied as
		// well.
		for (String key : bundle.keySet()) {
			properties.setProperty(key, bundle.getString(key));
		}
		return properties;
	}

	/**
	 * Copies every property of src into dst, replacing those dst already has.
	 */
	public static Properties copy(Properties dst, Properties src) {
		// stringPropertyNames includes src's defaults and skips entries whose key or value is not
		// a String.
		for (String key : src.stringPropertyNames()) {
			dst.setProperty(key, src.getProperty(key));
		}
		return dst;
	}

	public static Properties copy(Properties src) {
		// Produces a new object holding src's string properties and leaves src unchanged.
		return copy(new Properties(), src);
	}
}
