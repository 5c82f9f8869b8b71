/*
 * State kept in static fields links these helpers. A static block subscribes once to the
 * application bus, appending each StateChanged event to LOG and pressing Abort when a message
 * equals abortOn. run starts an import and polls LOG from the index where it began until a message
 * starts with one of FINAL_MESSAGES; messagesSince turns the same slice into strings.
 * createDatabase, copyArchive and configuration prepare an import, and column and value read query
 * results for assertions.
 */
package com.calrarel.importer;

import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.configuration.impl.UserConfiguration;
import com.calrarel.importer.event.ImporterEvent;
import com.calrarel.importer.event.bus_events.ImportBaseEvent;
import com.calrarel.importer.event.bus_events.StateChanged;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Test helper: a database made from schema.sql, a copy of the test archive, and imports run through
 * SDAImporter as the main window runs them, with the window's bus listeners.
 */
public class ImportRun {

  static final String DB_NAME = "sda_importer_test";
  /**
   * Matched with startsWith, so "Import failed: " matches any failure text that follows it.
   */
  static final String[] FINAL_MESSAGES = {"Import finished successfully", "Import aborted",
                                          "There were problems during import process", "Import failed: "};
  /**
   * run reads this list while the import is still appending to it; copy-on-write lets the reader
   * iterate without locking. It grows across all tests, so callers read from a saved index.
   */
  static final List<ImporterEvent> LOG = new CopyOnWriteArrayList<>();
  /** When the import logs this message, the user presses Abort. */
  static volatile String abortOn;

  static {
    // The static block runs once per class load, so all tests share one listener.
    Application.getBus().subscribe(ImportBaseEvent.class, event -> {
      if (event instanceof StateChanged) {
        LOG.add(event.getImporterEvent());
        // With abortOn null, equals is false and no abort happens.
        if (event.getImporterEvent().getDescription().equals(abortOn)) {
          Application.getSdaImporter().abortImport();
        }
      }
    });
  }

  /** Where every test of an import starts: a new database, and no Abort left from another test. */
  static Connection createDatabase() throws SQLException, IOException {
    abortOn = null;
    // The URL names no database, since the test database is dropped and created on this
    // connection.
    Connection connection = DriverManager.getConnection(
        "jdbc:mysql://localhost:3306/?useUnicode=true&characterEncoding=UTF-8", "root", "");
    try (Statement st = connection.createStatement()) {
      st.executeUpdate("DROP DATABASE IF EXISTS " + DB_NAME);
      st.executeUpdate("CREATE DATABASE " + DB_NAME + " CHARACTER SET utf8mb4");
      st.execute("USE " + DB_NAME);
      try (InputStream schema = ImportRun.class.getResourceAsStream("/sql/schema.sql")) {
        // The script is split at each ';'. Pieces holding only comment lines or whitespace, such
        // as text after the last ';', are skipped.
        for (String sql : IOUtils.toString(schema, StandardCharsets.UTF_8).split(";")) {
          // (?m) makes ^ and $ match at each line, so every whole "--" line is removed before the
          // blank check.
          if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
            st.executeUpdate(sql);
          }
        }
      }
    }
    return connection;
  }

  /** A copy of the test archive (src/test/resources/archive) in the folder given. */
  static File copyArchive(File folder) throws IOException {
    File archive = new File(folder, "archive");
    FileUtils.copyDirectory(new File(ImportRun.class.getResource("/archive").getFile()), archive);
    return archive;
  }

  static Configuration configuration(File archive, String mode) {
    Properties properties = new Properties();
    properties.setProperty("data.selected_file1", archive.getAbsolutePath());
    properties.setProperty("db.host", "localhost");
    properties.setProperty("db.port", "3306");
    properties.setProperty("db.name", DB_NAME);
    properties.setProperty("db.user", "root");
    properties.setProperty("db.password", "");
    // Set before the chosen mode, so for mode "update" this false is overwritten with true.
    properties.setProperty("import_mode.update", "false");
    properties.setProperty("import_mode." + mode, "true");
    return new UserConfiguration("test.dat", properties);
  }

  /** Runs the import and waits for its last message, which it returns. */
  static String run(Configuration configuration) throws InterruptedException {
    int from = LOG.size();
    Application.getSdaImporter().performImport(configuration);
    // 1200 checks 50 ms apart wait about one minute before failing with the messages seen so far.
    for (int i = 0; i < 1200; i++) {
      for (ImporterEvent event : LOG.subList(from, LOG.size())) {
        for (String finalMessage : FINAL_MESSAGES) {
          if (event.getDescription().startsWith(finalMessage)) {
            return event.getDescription();
          }
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("Import did not end: " + messagesSince(from));
  }

  static List<String> messagesSince(int from) {
    List<String> messages = new ArrayList<>();
    for (ImporterEvent event : LOG.subList(from, LOG.size())) {
      // Error events get the "ERROR " prefix that the tests match against.
      messages.add((event.isError() ? "ERROR " : "") + event.getDescription());
    }
    return messages;
  }

  static List<String> column(Connection connection, String sql) throws SQLException {
    List<String> values = new ArrayList<>();
    try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        values.add(rs.getString(1));
      }
    }
    return values;
  }

  static String value(Connection connection, String sql) throws SQLException {
    List<String> values = column(connection, sql);
    // Only the first column of the first row is returned; null when there are no rows.
    return values.isEmpty() ? null : values.get(0);
  }
}
