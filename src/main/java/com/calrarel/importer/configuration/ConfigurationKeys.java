/*
 * Enumerates the known configuration settings, each bound to the dotted property name under which
 * it is stored. The configuration classes convert a key through toString before every lookup or
 * write.
 */
package com.calrarel.importer.configuration;

public enum ConfigurationKeys {
	SSH_ENABLE("ssh.enable"),
	SSH_HOST("ssh.host"),
	SSH_PORT("ssh.port"),
	SSH_USERNAME("ssh.user"),
	SSH_PASSWORD("ssh.password"),

	SSH_TUNNEL_ENABLE("ssh.tunnel"),
	SSH_TUNNEL_HOST("ssh.tunnel.remote.host"),
	SSH_TUNNEL_RPORT("ssh.tunnel.remote.port"),
	SSH_TUNNEL_LPORT("ssh.tunnel.local.port"),

	DB_HOST("db.host"),
	DB_PORT("db.port"),
	DB_NAME("db.name"),
	DB_USERNAME("db.user"),
	DB_PASSWORD("db.password"),

	UPLOAD_IMGS("upload_images"),
	UPLOAD_IMGS_TO("upload_images_to"),
	UPLOAD_STATUS("upload_status"),
	IMAGES_ALT_SOURCE("images.use_alt_source"),

	IMPORT_MODE_ADD("import_mode.add"),
	IMPORT_MODE_UPDATE("import_mode.update"),
	IMPORT_MODE_FULL("import_mode.full"),

	SELECTED_FILE_IMPORT_FOLDER("data.selected_file1"),
	SELECTED_FILE_IMAGES_FOLDER("data.selected_file2");

	private String keyName;

	ConfigurationKeys(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * Returning the stored name instead of the constant's name is what makes enum-based lookups
	 * match the keys in the properties.
	 */
	@Override
	public String toString(){
		return keyName;
	}

}
