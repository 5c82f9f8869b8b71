/*
 * Editable configuration built from a copy of the default properties overlaid with the loaded
 * ones, so its Properties already hold every default key. Reads fall back to DefaultConfiguration
 * when a key is absent. Frame geometry is stored as four per-frame numbers. A modified flag tracks
 * string writes until saveConfiguration stores the properties to a stream.
 */
package com.calrarel.importer.configuration.impl;

import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.configuration.ConfigurationManager;
import com.galvovo.yup.util.PropertiesUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class UserConfiguration extends AbstractConfiguration {

	private Configuration defaultConfiguration;
	private String name;
	private Properties configuration;
	private boolean modified;

	public UserConfiguration() {
		this(ConfigurationManager.getDefaultConfigurationName(), new Properties());
	}

	public UserConfiguration(String name, Properties configuration) {
		defaultConfiguration = DefaultConfiguration.getInstance();
		this.name = name;

		Properties properties = new Properties();
		// Order matters: defaults are copied first and the given properties second, so loaded
		// values override defaults that share a key.
		PropertiesUtil.copy(properties, defaultConfiguration.toProperties());
		PropertiesUtil.copy(properties, configuration);

		this.configuration = properties;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Point getFrameLocation(String frameId) {
		try {
			return new Point(
					getDoubleAsInt(frameX(frameId)),
					getDoubleAsInt(frameY(frameId))
			);
		}
		catch (Exception e) {
			// Missing or unparsable coordinates fall back to the default location, which is
			// written back so the same randomized value is returned next time. These writes go
			// straight to the Properties and don't set modified.
			Point frameLocation = defaultConfiguration.getFrameLocation(frameId);
			setFrameLocation(frameId, frameLocation);
			return frameLocation;
		}
	}

	@Override
	public void setFrameLocation(String frameId, Point location) {
		// Values come from Point.getX and getY, so they are stored as doubles such as "120.0";
		// getDoubleAsInt parses them and truncates them back.
		configuration.setProperty(frameX(frameId), String.valueOf(location.getX()));
		configuration.setProperty(frameY(frameId), String.valueOf(location.getY()));
	}

	@Override
	public Dimension getFrameSize(String frameId) {
		try {
			return new Dimension(
					getDoubleAsInt(frameW(frameId)),
					getDoubleAsInt(frameH(frameId))
			);
		}
		catch (Exception e) {
			Dimension frameSize = defaultConfiguration.getFrameSize(frameId);
			setFrameSize(frameId, frameSize);
			return frameSize;
		}
	}

	@Override
	public void setFrameSize(String frameId, Dimension size) {
		configuration.setProperty(frameW(frameId), String.valueOf(size.getWidth()));
		configuration.setProperty(frameH(frameId), String.valueOf(size.getHeight()));
	}

	@Override
	public String getProperty(String propertyName) {
		String trial = configuration.getProperty(propertyName);
		return trial != null ?
				trial :
				defaultConfiguration.hasProperty(propertyName) ?
						defaultConfiguration.getProperty(propertyName) : null;
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		configuration.setProperty(propertyName, propertyValue);
		modified = true;
	}

	@Override
	public void saveConfiguration(OutputStream out) throws IOException {
		configuration.store(out, "");
		modified = false;
	}

	@Override
	public boolean hasProperty(String propertyName) {
		return configuration.getProperty(propertyName) != null || defaultConfiguration.hasProperty(propertyName);
	}

	public int getDoubleAsInt(String key){
		// Truncates toward zero, e.g. "640.9" gives 640. A missing key makes parseDouble throw
		// NullPointerException, which the frame getters catch to apply defaults.
		return (int) Double.parseDouble(configuration.getProperty(key));
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public Properties toProperties() {
		return PropertiesUtil.copy(configuration);
	}

	private String frameX(String frameId){ return "frame." + frameId + ".x"; }
	private String frameY(String frameId){ return "frame." + frameId + ".y"; }
	private String frameW(String frameId){ return "frame." + frameId + ".w"; }
	private String frameH(String frameId){ return "frame." + frameId + ".h"; }
}
