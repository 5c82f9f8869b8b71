/*
 * Supplies the typed and key-based accessors on top of primitives a subclass provides: string get
 * and set, hasProperty, and frame location and size. Enum keys are turned into their property
 * names and ints and booleans are stored as strings. Frame bounds are split into, or built from, a
 * location and a size.
 */
package com.calrarel.importer.configuration.impl;

import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.configuration.ConfigurationKeys;

import java.awt.Rectangle;

public abstract class AbstractConfiguration implements Configuration {

	@Override
	public Rectangle getFrameBounds(String frameId) {
		return new Rectangle(getFrameLocation(frameId), getFrameSize(frameId));
	}

	@Override
	public void setFrameBounds(String frameId, Rectangle bounds) {
		setFrameLocation(frameId, bounds.getLocation());
		setFrameSize(frameId, bounds.getSize());
	}

	@Override
	public int getIntProperty(String propertyName) {

		String property = getProperty(propertyName);
		int value;

		try {
			// A missing value yields 0. Text that isn't an integer falls back to boolean parsing,
			// so "true" gives 1 and anything else, e.g. "abc" or "2.5", gives 0.
			value = property == null ? 0 : Integer.valueOf(property);
		}
		catch (NumberFormatException e) {
			value = Boolean.parseBoolean(property) ? 1 : 0;
		}

		return value;
	}

	@Override
	public void setProperty(String propertyName, int propertyValue) {
		setProperty(propertyName, String.valueOf(propertyValue));
	}

	@Override
	public String getProperty(ConfigurationKeys keyName){
		return getProperty(keyName.toString());
	}

	@Override
	public void setProperty(ConfigurationKeys keyName, String propertyValue){
		setProperty(keyName.toString(), propertyValue);
	}

	@Override
	public int getIntProperty(ConfigurationKeys propertyKey) {
		return getIntProperty(propertyKey.toString());
	}

	@Override
	public void setProperty(ConfigurationKeys propertyKey, int propertyValue) {
		setProperty(propertyKey.toString(), propertyValue);
	}

	@Override
	public boolean getBoolProperty(ConfigurationKeys propertyKey) {
		return getBoolProperty(propertyKey.toString());
	}

	@Override
	public void setProperty(ConfigurationKeys propertyKey, boolean propertyValue) {
		setProperty(propertyKey.toString(), propertyValue);
	}

	@Override
	public void setIntProperty(ConfigurationKeys propertyKey, boolean propertyValue) {
		setIntProperty(propertyKey.toString(), propertyValue);
	}

	@Override
	public boolean getBoolProperty(String propertyName) {

		String stringValue = getProperty(propertyName);

		int intValue;

		try {
			intValue = getIntProperty(propertyName);
		} catch (Exception ignored) {
			intValue = 0;
		}

		// True when the value is "true" in any case or parses to a non-zero int; e.g. "1" and
		// "TRUE" give true, while "0", "yes" and a missing value give false.
		return
					stringValue != null && (
					stringValue.equalsIgnoreCase("true")
					|| intValue != 0);
	}

	@Override
	public void setProperty(String propertyName, boolean propertyValue) {
		setProperty(propertyName, Boolean.toString(propertyValue));
	}

	@Override
	public void setIntProperty(String propertyName, boolean propertyValue) {
		// Stores the boolean as 1 or 0 rather than true/false; getBoolProperty accepts both forms
		// when reading back.
		setProperty(propertyName, propertyValue ? 1 : 0);
	}


	@Override
	public boolean hasProperty(ConfigurationKeys keyName) {
		return hasProperty(keyName.toString());
	}
}
