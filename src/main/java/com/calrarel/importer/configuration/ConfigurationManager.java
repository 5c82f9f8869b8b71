/*
 * Loads and saves user configurations as encrypted properties files through a Jasypt-based
 * persister. A name is resolved either as an existing file path or as a file inside a hidden
 * per-user folder in the home directory. The static initializer creates that folder if needed and
 * probes access by creating, checking and deleting a randomly named file; it only logs an error on
 * failure. Loading yields a UserConfiguration layered over the defaults. Saving first serializes
 * through Configuration.saveConfiguration into memory, then encrypts the bytes to disk.
 */
package com.calrarel.importer.configuration;

import com.calrarel.importer.configuration.impl.UserConfiguration;
import com.calrarel.importer.util.crypto.CryptoException;
import com.calrarel.importer.util.crypto.CryptoFilePersister;
import com.calrarel.importer.util.crypto.JasyptCryptoFilePersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationManager {

	private static final Logger log = LoggerFactory.getLogger( ConfigurationManager.class.getName() );
	public static final ResourceBundle APP_RESOURCES = ResourceBundle.getBundle("application");
	/**
	 * Example: with app.name.internal set to importer and a home of /home/u, the folder is
	 * /home/u/.importer.
	 */
	public static final String CONFIGURATION_HOME = System.getProperty("user.home") + File.separator + "." + APP_RESOURCES.getString("app.name.internal");
	private static final Random random = new Random();


	private static final CryptoFilePersister CRYPTO_FILE_PERSISTER = new JasyptCryptoFilePersister(false);

	static {
		boolean accessOk = false;
		File configurationHome = new File(CONFIGURATION_HOME);

		// mkdirs returns false when the folder already exists, so exists and isDirectory are
		// checked as well; the access probe runs only if one of them holds.
		if( configurationHome.exists() || configurationHome.mkdirs() || configurationHome.isDirectory() ){
			// test access
			File tempFile = new File(configurationHome, "" + random.nextLong());

			try {
				accessOk = tempFile.createNewFile();
			} catch (IOException ignored) {
				accessOk = false;
			}

			// Access counts as OK only if the file was newly created, is readable and writable,
			// and could be deleted again; any other outcome sets accessOk to false.
			if (accessOk && tempFile.canRead() && tempFile.canWrite() && tempFile.delete())
				log.trace(APP_RESOURCES.getString("log.app_folder_access_ok"), configurationHome);
			else
				accessOk = false;
		}

		if (!accessOk) log.error(APP_RESOURCES.getString("log.cant_access_app_folder"), configurationHome);
	}

	public Configuration loadUserConfiguration(String password) throws CryptoException {
		return loadUserConfiguration(getDefaultConfigurationName(), password);
	}


	/**
	 * Loads the configuration either from the file name specified (if exists) or
	 * from the CONFIGURATION_HOME directory.
	 *
	 * @param name The full path of file name that contains the configuration
	 *             or just the file name to be located in the CONFIGURATION_HOME directory.
	 * @param password the password used to decrypt the configuration file.
	 * @return the {@link Configuration}
	 * @throws CryptoException
	 */
	public Configuration loadUserConfiguration(String name, String password) throws CryptoException {

		if (password == null) throw new IllegalArgumentException("password can't be null");
		if (name == null) throw new IllegalArgumentException("conf name can't be null");

		Properties properties = new Properties();

		try {
			properties.load(new ByteArrayInputStream(
					CRYPTO_FILE_PERSISTER.readBytes(getConfigurationPath(name), password)));
			log.info(APP_RESOURCES.getString("log.conf_loaded"), name);
		} catch (IOException e) {
			// When no file exists, a read failure is treated as a first run and falls back to
			// empty properties, so only defaults apply. When the file exists, the failure is
			// rethrown as CryptoException instead.
			if (configurationExists(name)) throw new CryptoException(e); // kept, not replaced by defaults
			log.info(APP_RESOURCES.getString("log.conf_file_doesnt_exist"), name);
			log.info(APP_RESOURCES.getString("log.using_default_conf"));
		}

		return new UserConfiguration(name, properties);
	}

	public boolean saveUserConfiguration(Configuration configuration, String password) {

		if (password == null) throw new IllegalArgumentException("password can't be null");

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			configuration.saveConfiguration(out);

			byte[] conf = out.toByteArray();

			CRYPTO_FILE_PERSISTER.save(getConfigurationPath(configuration.getName()), password, conf);
			log.info(APP_RESOURCES.getString("log.conf_saved"), configuration.getName());
		}
		catch (IOException | CryptoException e) {
			log.warn(APP_RESOURCES.getString("log.cant_save_conf"), configuration.getName());
			return false;
		}

		return true;
	}

	public boolean configurationExists() {
		return configurationExists(getDefaultConfigurationName());
	}

	public boolean configurationExists(String name) {
		File conf = new File(getConfigurationPath(name));

		return conf.exists() && conf.isFile();
	}

	private static String getConfigurationPath(String name) {

		// A name that already points to an existing file is used as is. Anything else, including a
		// path whose file doesn't exist yet, is placed under the configuration folder.
		if ( new File(name).isFile() )
			return name;
		else
			return CONFIGURATION_HOME + File.separator + name;
	}

	public static String getDefaultConfigurationName() {
		return APP_RESOURCES.getString("app.default_conf_name");
	}
}
