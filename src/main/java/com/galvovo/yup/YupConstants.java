/*
 * Shared constants: SQL script resource paths, file-name patterns for archive XML files, paths
 * under the importer configuration home, image folder names and small numeric limits. The
 * home-based paths are built once, at class initialisation, from
 * ConfigurationManager.CONFIGURATION_HOME.
 */
package com.galvovo.yup;

import com.calrarel.importer.configuration.ConfigurationManager;

import java.io.File;
import java.util.regex.Pattern;

public class YupConstants {
    public static final String UTF_8 = "UTF-8";

    public static final String DELETE_ALL_SQL_SCRIPT = "sql/delete_all_archives.sql";
    public static final String DELETE_SELECTIVE_PRE_SQL_SCRIPT = "sql/delete_selective/delete_prepare.sql";
    public static final String DELETE_SELECTIVE_POST_SQL_SCRIPT = "sql/delete_selective/delete_perform.sql";
    public static final String DELETE_CACHE_SQL_SCRIPT = "sql/delete_selective/delete_cache.sql";
    public static final String RGASPI_FILENAME_BEGINNING = "F558";
    /** Four uppercase letters only */
    public static final Pattern VOL_PATTERN = Pattern.compile("[A-Z]{4}\\.xml");
    /** XXXX-+.xml */
    public static final Pattern AOC_DOC_PATTERN = Pattern.compile("[A-Z]{4}-.+\\.xml");
    /** ([A-Z]{4}).*\.xml */
    public static final Pattern AOC_VOL_NAME_EXTRACTOR_PATTERN = Pattern.compile("([A-Z]{4}).*\\.xml");
    /* Group indices:
    1: fond
    3: opis
    5: delo
    7: doc */
    public static final Pattern SAMD_FN_PATTERN = Pattern.compile("F(\\d+)(op(\\d+)(d(\\d+[а-яa-z]*)(doc(\\d+[а-яa-z]*))?)?)?.xml");

    /**
     * Uses the platform separator, so on Windows DEFAULT_CONF_PATH ends in
     * "\configuration.properties" and elsewhere in "/configuration.properties".
     */
    private static final String FILE_SEP = File.separator;
    public static final String IMPORTER_HOME = ConfigurationManager.CONFIGURATION_HOME;
    public static final String DEFAULT_CONF_PATH = IMPORTER_HOME + FILE_SEP + "configuration.properties";
    public static final String KNOWN_HOSTS_FILE = IMPORTER_HOME + FILE_SEP + "known_hosts";
    public static final String FRAME_SETTING_FILE = IMPORTER_HOME + FILE_SEP + "framesettings.properties";
    public static final String RGASPI_IMAGES  = "RGASPI Images";
    public static final String AOC_IMAGES = "AOC Images";

    /**
     * Always written with forward slashes and relative, unlike the home-based paths above, which
     * use the platform separator.
     */
    public static final String SITE_IMGS_FOLDER_REL = "sites/default/files/images/archive_imgs";
    public static final String DEFAULT_CONFIGURATION = "default_configuration_empty.properties";

    public static final int BOOKMARK_TEXT_MAX_LEN = 25;
    public static final int ADMIN_USER_ID = 1;

}
