package com.calrarel.importer.util;

import java.util.Properties;
import java.util.ResourceBundle;

// todo тут какая-то дичь с TypeUtil и ConfUtil, нужно переделать
public class TypeUtil {

    /**
     * Gets property parsed as int from a resource bundle
     * 
     * @param propName
     *            <tt>null</tt> not allowed
     * @param properties the <tt>ResourceBundle</tt> containing props
     * @return the parsed int value
     * @throws NumberFormatException if unable to parse int
     */
    public static int getIntProperty(String propName, ResourceBundle properties) {
        // ResourceBundle.getString throws MissingResourceException for an absent key before any
        // parsing happens.
        return Integer.parseInt(properties.getString(propName));
    }

    public static int getIntProperty(String propName, Properties properties) {
        // An absent key gives null, and parseInt(null) throws NumberFormatException.
        return Integer.parseInt(properties.getProperty(propName));
    }

}
