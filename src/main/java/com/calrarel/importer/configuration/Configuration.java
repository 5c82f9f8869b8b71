package com.calrarel.importer.configuration;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Contract for a named settings store. It holds string, int and boolean properties and GUI frame
 * geometry keyed by a frame id.
 */
public interface Configuration {

    /**
     *
     * @return configuration name.
     */
    public String getName();

    /**
     * Used to specify the physical frame size of a GUI frame.
     *
     * @param frameId
     *            frame identifier name
     * @return frame's physical location and size
     */
    public Rectangle getFrameBounds(String frameId);

    /**
     * Stores the physical frame size of a GUI frame.
     *
     * @param frameId
     *            frame identifier name
     * @param bounds
     *            frame's physical location and size
     */
    public void setFrameBounds(String frameId, Rectangle bounds);


    /**
     * Location and size are the two halves of getFrameBounds; AbstractConfiguration builds bounds
     * from them.
     */
    public Point getFrameLocation(String frameId);

    public void setFrameLocation(String frameId, Point location);


    public Dimension getFrameSize(String frameId);

    public void setFrameSize(String frameId, Dimension frameSize);

    /**
     * Retrieves an arbitrary property with a given key.
     *
     * @param keyName
     *            property key
     * @return property value
     */

    public String getProperty(ConfigurationKeys keyName);

    /**
     * Changes an arbitrary property with a given key to the specified value.
     *
     * @param keyName
     *            property key
     * @param propertyValue
     *            new property value
     */
    public void setProperty(ConfigurationKeys keyName, String propertyValue);

    /**
     * Retrieves an arbitrary property with a given name.
     *
     * @param propertyName
     *            property name
     * @return property value
     */

    public String getProperty(String propertyName);

    /**
     * Changes an arbitrary property with a given name to the specified value.
     *
     * @param propertyName
     *            property name
     * @param propertyValue
     *            new property value
     */
    public void setProperty(String propertyName, String propertyValue);

    /**
     * The ConfigurationKeys overloads address the same entry as the String overloads given the
     * key's toString, e.g. SSH_PORT and "ssh.port".
     */
    public int getIntProperty(ConfigurationKeys keyName);

    public void setProperty(ConfigurationKeys keyName, int propertyValue);

    /**
     * Retrieves an arbitrary integer property with a given name.
     *
     * @param propertyName
     *            property name
     * @return property value
     */
    public int getIntProperty(String propertyName);

    /**
     * Changes an arbitrary integer property with a given name to the specified value.
     *
     * @param propertyName
     *            property name
     * @param propertyValue
     *            new property value
     */
    public void setProperty(String propertyName, int propertyValue);

    public boolean getBoolProperty(ConfigurationKeys keyName);

    public void setProperty(ConfigurationKeys keyName, boolean propertyValue);

    /**
     * Stores a boolean as 1 or 0 instead of "true"/"false". Both forms read back as true or false
     * through getBoolProperty.
     */
    public void setIntProperty(ConfigurationKeys keyName, boolean propertyValue);


    /**
     * Retrieves an arbitrary boolean property with a given name.
     *
     * @param propertyName
     *            property name
     * @return property value
     */
    public boolean getBoolProperty(String propertyName);

    /**
     * Changes an arbitrary boolean property with a given name to the specified value.
     *
     * @param propertyName
     *            property name
     * @param propertyValue
     *            new property value
     */
    public void setProperty(String propertyName, boolean propertyValue);

    /**
     * Changes an arbitrary integer property with a given name to the specified boolean value.
     *
     * @param propertyName
     *            property name
     * @param propertyValue
     *            new property value
     */
    public void setIntProperty(String propertyName, boolean propertyValue);

    /**
     * Saves current configuration to a given output stream.
     *
     * @param out
     * @throws IOException
     */
    public void saveConfiguration(OutputStream out) throws IOException;

    /**
     * Checks if given property is available.
     *
     * @param propertyName
     *            property name
     * @return true if given property is available, false otherwise
     */
    public boolean hasProperty(String propertyName);

    /**
     * Counterpart of hasProperty(String), using the key's dotted name.
     */
    public boolean hasProperty(ConfigurationKeys keyName);

    /**
     *
     * @return true if configuration has been modified since last saved, false otherwise
     */
    public boolean isModified();

    /**
     *
     * @return configuration as a Properties object.
     */
    public Properties toProperties();
}
