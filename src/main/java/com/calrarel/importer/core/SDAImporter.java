/*
 * Runs imports on a background thread. performImport queues a task that resets the shared
 * application state, announces the start, and replaces the application configuration with
 * properties built from the given Configuration. The task then runs AppLogic in the chosen mode
 * and reports an aborted, failed or successful finish. abortImport only raises the shared stopping
 * flag, which the task reads after AppLogic returns.
 */
package com.calrarel.importer.core;

import com.calrarel.importer.Application;
import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.event.ImporterEvent;
import com.galvovo.yup.logic.AppLogic;
import com.galvovo.yup.logic.ImportMode;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.calrarel.importer.configuration.ConfigurationKeys.*;
import static com.calrarel.importer.configuration.ConfigurationManager.APP_RESOURCES;
import static org.apache.commons.lang.StringUtils.trimToNull;

public class SDAImporter {

  private static final Logger log = LoggerFactory.getLogger(SDAImporter.class.getName());
  /**
   * There is one worker thread, so a performImport call made during a run waits in the queue and
   * starts after it; imports never overlap.
   */
  private ExecutorService service = Executors.newSingleThreadExecutor();

  public void performImport(final Configuration conf) {
    service.submit(new Runnable() {
      @Override
      public void run() {
        try {

          Application.getState().resetBeforeRun();

          Application.publishStarted(new ImporterEvent(null, ImporterEvent.Type.INFO, "started"));
          Properties properties = preparePropertiesForConf(conf);
          Application.getConf().reset(properties);
          AppLogic.performImport(determineImportMode(conf));
          // Stopping is checked before errors, so an aborted run that also hit errors reports only
          // the abort.
          if(Application.getState().isStopping()){
            Application.info("Import aborted");
          }else if(Application.getState().isErrorOccurred()){
            Application.error("There were problems during import process");
          }else{
            Application.info("Import finished successfully");
          }

        } catch (Exception e) {
          // Any exception ends this run here with an ERROR stop event and an error message, and
          // the worker thread then takes the next queued import.
          String message = e.getMessage();
          log.error(message, e);
          Application.publishStopped(new ImporterEvent(null, ImporterEvent.Type.ERROR,
                                                       "Import failed: " + message));
          Application.error("Import failed: " + message);
        }
      }
    });

  }

  /**
   * Copies conf.toProperties(), then overwrites or removes derived keys. For example, UPLOAD_IMGS
   * true gives images.doNotCopy "0", and false gives "1".
   */
  private Properties preparePropertiesForConf(Configuration conf) {
    String path = trimToNull(conf.getProperty(SELECTED_FILE_IMPORT_FOLDER));
    Properties properties = conf.toProperties();

    properties.setProperty("site.initial_document_status",
                           Integer.toString(conf.getIntProperty(UPLOAD_STATUS)));
    // The resource pattern receives the host, the port as an Integer and the database name, in
    // that order.
    properties.setProperty(
        "db.url",
        String.format(APP_RESOURCES.getString("db.connection_pattern"),
                      conf.getProperty(DB_HOST), conf.getIntProperty(DB_PORT),
                      conf.getProperty(DB_NAME)));
    properties.setProperty("images.doNotCopy",
                           conf.getBoolProperty(UPLOAD_IMGS) ? "0" : "1");
    properties.setProperty("site.imgsFolder",
                           conf.getProperty(UPLOAD_IMGS_TO));
    if (conf.getBoolProperty(IMAGES_ALT_SOURCE)) {
      properties.setProperty("archives.imgsFolder",
                             conf.getProperty(SELECTED_FILE_IMAGES_FOLDER));
    } else {
      // The key is removed so that no value copied from conf.toProperties() survives while the
      // alternate image source is off.
      properties.remove("archives.imgsFolder");
    }
    if (path != null) { // a blank folder stays unset: the import stops at "key not found: archives.root"
      properties.setProperty("archives.root", path);
    }
    // Both SSH keys are dropped whenever SSH is disabled, whatever conf.toProperties() held.
    if(!conf.getBoolProperty(SSH_ENABLE)){
      properties.remove("ssh.host");
      properties.remove("ssh.tunnel");
    }
    return properties;
  }

  /**
   * UPDATE wins when both flags are set, and FULL applies when neither is set.
   */
  private ImportMode determineImportMode(Configuration conf) {
    return conf.getBoolProperty(IMPORT_MODE_UPDATE) ? ImportMode.UPDATE
         : conf.getBoolProperty(IMPORT_MODE_ADD)    ? ImportMode.ADD
         :                                            ImportMode.FULL;
  }

  /**
   * This only sets the shared flag; the worker thread is not interrupted, and the task reads the
   * flag once AppLogic returns.
   */
  public void abortImport(){
    Application.error("Abort pending...");
    Application.getState().setStopping(true);
  }

  public void freeResources(){
    AppLogic.freeResources();
  }
}
