/*
 * Holds configuration properties that are loaded by one of three reset overloads and read through
 * getters that throw until a reset completes. Each reset snapshots the current properties into a
 * fresh, ready Conf. It then clears this instance, marks it not ready and loads the new source.
 * Finally it marks this instance ready again and passes the old and new instances to each
 * registered listener in order.
 */
package com.galvovo.yup.util.conf;

import com.galvovo.yup.util.ReadyStateChecker;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class Conf {

	private final static Logger log = Logger.getLogger(Conf.class.getName());

	private ReadyStateChecker readyStateChecker = new ReadyStateChecker("Conf");
	private Properties properties = new Properties();
	private List<ConfListener> listeners = new LinkedList<ConfListener>();
	private Conf oldConf;

	public void addListener(ConfListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConfListener listener) {
		listeners.remove(listener);
	}

	private void informReseted() {
		for (ConfListener listener : listeners) {
			try {
				// The first listener that throws stops the loop, and its exception is rethrown
				// wrapped in ConfException, so later listeners are not called.
				listener.confReseted(oldConf, this);
			} catch (Exception e) {
				throw new ConfException(e);
			}
		}
	}

	private Properties loadProps(String confPath) {
		log.info("Loading configuration from: " + confPath);
		try (FileInputStream is = new FileInputStream(confPath)) {
			return loadProps(is);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private Properties loadProps(InputStream in) {
		try {
			// Loads into the current object, which reset() has already cleared.
			properties.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return properties;
	}

	private Properties loadProps(Properties props) {
		properties = (Properties) props.clone();
		return properties;
	}

	private void reset() {
		log.info("Resetting configuration...");
		// The snapshot gets a clone of the current properties, so clearing them below leaves it
		// intact; on the first reset it is empty.
		oldConf = new Conf();
		oldConf.loadProps(properties);
		oldConf.readyStateChecker.informReady();

		readyStateChecker.informNotReady();
		properties.clear();
	}

	public void reset(String confPath) {
		if (confPath == null) throw new NullPointerException("confPath");
		reset();
		loadProps(confPath);
		readyStateChecker.informReady();
		informReseted();
	}

	public void reset(InputStream in) {
		if (in == null) throw new NullPointerException("in");
		reset();
		loadProps(in);
		readyStateChecker.informReady();
		informReseted();
	}

	public void reset(Properties props) {
		if (props == null) throw new NullPointerException("props");
		reset();
		loadProps(props);
		readyStateChecker.informReady();
		informReseted();
	}

	public int getIntProp(String key) {
		checkInit();
		// Throws NumberFormatException when the value is not a decimal int.
		return Integer.parseInt(getProp(key));
	}

	public boolean getBoolProp(String key) {
		checkInit();
		String val = getProp(key);
		// Only "1" or "true" in any case count as true; other values give false, and a missing key
		// throws.
		return "1".equals(val) || "true".equalsIgnoreCase(val);
	}

	public String getProp(String key) {
		checkInit();
		String val = properties.getProperty(key);
		if (val == null) {
			throw new IllegalArgumentException("key not found: " + key);
		}
		return val;
	}

	public void setProp(String key, String value) {
		checkInit();
		properties.setProperty(key, value);
	}

	public String getProp(String key, String defaultValue) {
		if (hasProp(key)) return getProp(key);
		return defaultValue;
	}

	public boolean hasProp(String key) {
		checkInit();
		return properties.containsKey(key);
	}

	private void checkInit() {
		readyStateChecker.checkIsReady();
	}

}
