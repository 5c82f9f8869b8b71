/*
 * Read-only configuration backed by the default_configuration resource bundle and shared as one
 * eagerly created instance. Every setter and saveConfiguration throws
 * UnsupportedOperationException, and isModified always returns false. Frame location and size
 * ignore the frame id and return a base value from the bundle shifted by a random offset.
 */
package com.calrarel.importer.configuration.impl;

import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.configuration.ConfigurationManager;
import com.calrarel.importer.util.TypeUtil;
import com.galvovo.yup.util.PropertiesUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;

public final class DefaultConfiguration extends AbstractConfiguration {

	private static final Configuration instance = new DefaultConfiguration();

	public static synchronized Configuration getInstance() {
		return instance;
	}

	private ResourceBundle bundle = ResourceBundle.getBundle("default_configuration");
	private Random random = new Random();

	@Override
	public String getName() {
		return ConfigurationManager.getDefaultConfigurationName();
	}

	@Override
	public void setFrameBounds(String frameId, Rectangle bounds) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Point getFrameLocation(String frameId) {
		// Each coordinate is base + nextInt(2 * delta) - delta, which falls in [base - delta, base
		// + delta - 1]. For example, frame.x = 100 with frame.x-delta = 20 gives 80 to 119. A
		// delta of 0 makes nextInt throw IllegalArgumentException.
		return new Point(
			TypeUtil.getIntProperty("frame.x", bundle) + random.nextInt(TypeUtil.getIntProperty("frame.x-delta", bundle) * 2) - TypeUtil.getIntProperty("frame.x-delta", bundle),
			TypeUtil.getIntProperty("frame.y", bundle) + random.nextInt(TypeUtil.getIntProperty("frame.y-delta", bundle) * 2) - TypeUtil.getIntProperty("frame.y-delta", bundle)
		);
	}

	@Override
	public void setFrameLocation(String frameId, Point location) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Dimension getFrameSize(String frameId) {
		return new Dimension(
				TypeUtil.getIntProperty("frame.w", bundle) + random.nextInt(TypeUtil.getIntProperty("frame.w-delta", bundle) * 2) - TypeUtil.getIntProperty("frame.w-delta", bundle),
				TypeUtil.getIntProperty("frame.h", bundle) + random.nextInt(TypeUtil.getIntProperty("frame.h-delta", bundle) * 2) - TypeUtil.getIntProperty("frame.h-delta", bundle)
		);
	}

	@Override
	public void setFrameSize(String frameId, Dimension size) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getProperty(String propertyName) {
		// ResourceBundle.getString throws MissingResourceException for an absent key rather than
		// returning null, so callers can test hasProperty first.
		return bundle.getString(propertyName);
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveConfiguration(OutputStream out) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasProperty(String propertyName) {
		return bundle.containsKey(propertyName);
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public Properties toProperties() {
		// Copies the bundle into a Properties object, which UserConfiguration uses as its base
		// layer of values.
		return PropertiesUtil.resourceBundleToProperties(bundle);
	}

}
