/*
 * Runs the importer's full, update and add modes end to end against a rebuilt database and a
 * temporary copy of the test archive, both made anew in setUp for each test. Tests start imports
 * through ImportRun.run, which returns the import's last status message, and then read tables
 * through the column and value helpers over the shared db connection. nidsByFile snapshots which
 * node each archive file got, so a later run can be compared with it, and changeArchive edits the
 * archive between two runs. Further tests cover names without the support folder, Abort, how
 * connection errors reach the log, and statement counts in the Db helpers.
 */
package com.calrarel.importer;

import com.calrarel.importer.configuration.Configuration;
import com.galvovo.yup.db.Db;
import com.galvovo.yup.util.conf.Conf;
import com.mysql.cj.jdbc.JdbcConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.calrarel.importer.ImportRun.*;
import static org.junit.jupiter.api.Assertions.*;

class ImportModesTest {

  /**
   * JUnit makes this folder new for each test and removes it afterwards. The archive copy and
   * changeArchive's scratch file both live here, so edits never carry over to another test.
   */
  @TempDir
  File temp;
  File archive;
  /**
   * Opened by createDatabase with the test database selected, and used only to check results. Each
   * import opens its own connection from the configuration.
   */
  Connection db;

  @BeforeEach
  void setUp() throws Exception {
    // The schema is dropped and created again here, so counts such as the number of node rows
    // start at zero in every test.
    db = createDatabase();
    archive = copyArchive(temp);
  }

  /**
   * Builds one "name=nid" string per row in SQL and splits it at '=', so "F558.xml=12" gives key
   * "F558.xml" and value "12". The TreeMap keeps keys in name order, so key lists compare in a
   * fixed order.
   */
  private Map<String, String> nidsByFile() throws Exception {
    Map<String, String> nids = new TreeMap<>();
    // The join with node leaves out repository rows whose node row is gone.
    for (String row : column(db, "SELECT CONCAT(r.xml_name, '=', n.nid) FROM archives_repository r"
                                 + " JOIN node n ON n.nid = r.nid")) {
      nids.put(row.split("=")[0], row.split("=")[1]);
    }
    return nids;
  }

  private String nid(String xmlName) throws Exception {
    // Returns null when the file has no repository row, because value returns null for an empty
    // result.
    return value(db, "SELECT nid FROM archives_repository WHERE xml_name = '" + xmlName + "'");
  }

  @Test
  void fullImportWritesEveryDocumentAndKeepsNidsOnReimport() throws Exception {
    assertEquals("Import finished successfully", run(configuration(archive, "full")));

    Map<String, String> nids = nidsByFile();
    // The list is in TreeMap order, so "ABCD-1.xml" comes before "ABCD.xml" because '-' sorts
    // below '.'.
    assertEquals(List.of("ABCD-1.xml", "ABCD.xml", "F558.xml", "F558op1.xml", "F558op1d2.xml", "F558op1d2doc3.xml"),
                 List.copyOf(nids.keySet()));
    // The document-level file; most of the checks below go through its nid.
    String letter = nid("F558op1d2doc3.xml");
    assertEquals("Письмо Сталина Молотову", value(db, "SELECT title FROM node WHERE nid = " + letter));
    // The body is stored as escaped HTML, so an ampersand in the text appears as &amp;.
    assertTrue(value(db, "SELECT body FROM node_revisions WHERE nid = " + letter).contains("Dear Molotov &amp;"));
    // CONCAT_WS joins the eleven columns with '|'. The date is split into year, month and day
    // columns, and the subject value keeps its two lines.
    assertEquals("1925|8|21|ru|rgaspi_doc|2|1|subject: Politics\nplace: Moscow|Stalin, Iosif Vissarionovich (Koba)"
                 + "|Молотов, Вячеслав|RGASPI f. 558, op. 1, d. 2",
                 value(db, "SELECT CONCAT_WS('|', field_date_y, field_date_m, field_date_d, field_language_value,"
                           + " field_level_value, field_translation_pages_value, field_transcription_pages_value,"
                           + " field_subject_value, field_autors_value, field_recipient_value, field_bibl_value)"
                           + " FROM content_type_archive WHERE nid = " + letter));
    // These four numbers match the parts of the file name F558op1d2doc3.
    assertEquals("558|1|2|3", value(db, "SELECT CONCAT_WS('|', fond, opis, delo, document) FROM node_level"
                                        + " WHERE node_id = " + letter));
    assertEquals("node/" + letter, value(db, "SELECT dst FROM url_alias WHERE src = 'node/" + letter + "'"));
    // Two bookmarks fall in part 0 and one in part 1; the ORDER BY fixes the order the list is
    // compared in.
    assertEquals(List.of("First part|0|#bkm1", "Второй раздел|0|#bkm2", "Часть|1|#bkm1"),
                 column(db, "SELECT CONCAT_WS('|', name, document_part, positions) FROM bookmarks"
                            + " WHERE document_id = " + letter + " ORDER BY document_part, positions"));
    assertEquals(List.of("Politics", "Moscow"), column(db, "SELECT subject_snapshot FROM node_to_subject"
                                                           + " WHERE node_id = " + letter));
    assertEquals(List.of("a|stalin", "r|molotov"), column(db,
        "SELECT CONCAT(t.person_type, '|', p.xml_id) FROM sda_person_to_node t JOIN sda_person p"
        + " ON p.id = t.person_id WHERE t.node_id = " + letter + " ORDER BY t.person_type"));
    // names: #id with pseudonym, Russian only, organisation, plain name, AOC volume editors
    assertEquals(List.of("Doe, Jane", "Politburo", "Smith, John Q.", "Stalin, Iosif Vissarionovich (Koba)",
                         "Trotsky, Lev", "Молотов, Вячеслав"),
                 column(db, "SELECT DISTINCT person FROM document_people ORDER BY person"));
    // The delo-level file has only year and month set.
    assertEquals("1925|8", value(db, "SELECT CONCAT_WS('|', field_date_y, field_date_m) FROM content_type_archive"
                                     + " WHERE nid = " + nid("F558op1d2.xml")));
    // Both AOC files must point at this one volume row, so the list holds its id twice.
    String volume = value(db, "SELECT id FROM aoc_volume WHERE xml_id = 'ABCD' AND title = 'The Volume ABCD'");
    assertEquals(List.of(volume, volume), column(db, "SELECT aoc_volume_id FROM aoc_level WHERE node_id IN ("
                                                      + nid("ABCD.xml") + ", " + nid("ABCD-1.xml") + ")"));
    assertEquals("aoc_vol", value(db, "SELECT field_level_value FROM content_type_archive WHERE nid = "
                                      + nid("ABCD.xml")));
    assertEquals("3", value(db, "SELECT COUNT(*) FROM sda_person"));
    // Each repository row stores a 40-character hash of its file.
    assertEquals("40", value(db, "SELECT LENGTH(hash) FROM archives_repository WHERE xml_name = 'ABCD.xml'"));

    // The second full import of the same unchanged archive.
    assertEquals("Import finished successfully", run(configuration(archive, "full")));
    // Equal maps show that the reimport reused every node instead of creating new ones.
    assertEquals(nids, nidsByFile());
    assertEquals("6", value(db, "SELECT COUNT(*) FROM content_type_archive"));
    // The counts stay at six archive rows and four bookmarks (three from the letter plus one
    // more), so the reimport wrote no duplicates.
    assertEquals("4", value(db, "SELECT COUNT(*) FROM bookmarks"));
  }

  /** Changes F558.xml, removes F558op1.xml, adds F558op2.xml. */
  private void changeArchive() throws Exception {
    // The fond's title text is replaced in place, so its hash changes while its name stays the
    // same.
    File fond = new File(archive, "F558.xml");
    FileUtils.writeStringToFile(fond, FileUtils.readFileToString(fond, StandardCharsets.UTF_8)
        .replace("Фонд 558", "Фонд 558 (новый)"), StandardCharsets.UTF_8);
    // The opis file is moved out of the archive, edited, and moved back under the new name, so the
    // archive never holds it under both names.
    FileUtils.moveFile(new File(archive, "F558op1.xml"), new File(temp, "F558op2.xml"));
    FileUtils.writeStringToFile(new File(temp, "F558op2.xml"), FileUtils.readFileToString(
        new File(temp, "F558op2.xml"), StandardCharsets.UTF_8).replace("Опись 1", "Опись 2"), StandardCharsets.UTF_8);
    // The last argument is false, so the archive folder must already exist.
    FileUtils.moveFileToDirectory(new File(temp, "F558op2.xml"), archive, false);
  }

  /**
   * Shared by the update and add tests. documents is the expected number of node rows: 6 after
   * update (one removed, one added) and 7 after add, which keeps the removed file's node.
   */
  private void assertChangedDocuments(Map<String, String> before, int documents) throws Exception {
    // The changed file keeps its nid; the title check then shows its content was replaced.
    assertEquals(before.get("F558.xml"), nid("F558.xml"));
    assertEquals("Фонд 558 (новый)", value(db, "SELECT title FROM node WHERE nid = " + nid("F558.xml")));
    // Exactly one row, so updating did not add a second content row for the same node.
    assertEquals("1", value(db, "SELECT COUNT(*) FROM content_type_archive WHERE nid = " + nid("F558.xml")));
    assertEquals("Опись 2", value(db, "SELECT n.title FROM node n JOIN content_type_archive a ON a.nid = n.nid"
                                      + " WHERE n.nid = " + nid("F558op2.xml")));
    assertEquals(String.valueOf(documents), value(db, "SELECT COUNT(*) FROM node"));
    // The untouched letter keeps both its nid and its three bookmarks.
    assertEquals(before.get("F558op1d2doc3.xml"), nid("F558op1d2doc3.xml"));
    assertEquals("3", value(db, "SELECT COUNT(*) FROM bookmarks WHERE document_id = " + nid("F558op1d2doc3.xml")));
  }

  @Test
  void updateImportReplacesChangedRemovesDeletedAddsNew() throws Exception {
    run(configuration(archive, "full"));
    Map<String, String> before = nidsByFile();
    changeArchive();
    // Only this import's messages are read, because LOG also holds every earlier run.
    int from = LOG.size();

    assertEquals("Import finished successfully", run(configuration(archive, "update")));

    // One deleted (F558op1.xml), one updated (F558.xml), one added (F558op2.xml), and four of the
    // original six unchanged. The tab-prefixed texts must match exactly.
    assertTrue(messagesSince(from).containsAll(List.of("\tdelete: 1 documents", "\tupdate: 1 documents",
                                                       "\tadd: 1 documents", "Unchanged are: 4 documents")));
    assertChangedDocuments(before, 6);
    String removed = before.get("F558op1.xml");
    for (String table : new String[]{"node", "node_revisions", "content_type_archive", "node_level"}) {
      // node_level is keyed by node_id; the other three tables are keyed by nid.
      String key = table.equals("node_level") ? "node_id" : "nid";
      // The table name is passed as the failure message, so a failure shows which table kept rows.
      assertEquals("0", value(db, "SELECT COUNT(*) FROM " + table + " WHERE " + key + " = " + removed), table);
    }
    assertEquals("0", value(db, "SELECT COUNT(*) FROM url_alias WHERE src = 'node/" + removed + "'"));
  }

  @Test
  void addImportKeepsRemovedFilesDocuments() throws Exception {
    run(configuration(archive, "full"));
    Map<String, String> before = nidsByFile();
    changeArchive();

    assertEquals("Import finished successfully", run(configuration(archive, "add")));

    assertChangedDocuments(before, 7);
    // In add mode the removed file's node stays, still with its old title.
    assertEquals("Опись 1", value(db, "SELECT title FROM node WHERE nid = " + before.get("F558op1.xml")));
  }

  @Test
  void namesComeFromTheDatabaseWithoutNameXml() throws Exception {
    run(configuration(archive, "full"));
    // The second import can't read the support folder, so the author text and the three persons
    // must come from what the first import stored.
    FileUtils.deleteDirectory(new File(archive, "support"));
    String letter = nid("F558op1d2doc3.xml");

    assertEquals("Import finished successfully", run(configuration(archive, "full")));

    assertEquals("Stalin, Iosif Vissarionovich (Koba)", value(db, "SELECT field_autors_value FROM"
                                                                 + " content_type_archive WHERE nid = " + letter));
    assertEquals("3", value(db, "SELECT COUNT(*) FROM sda_person"));
  }

  @Test
  void abortStopsTheImport() throws Exception {
    // The ImportRun listener calls abortImport once the import logs this exact message.
    abortOn = "Processing AOC volumes...";
    assertEquals("Import aborted", run(configuration(archive, "full")));
    // No node rows are left after the abort.
    assertEquals("0", value(db, "SELECT COUNT(*) FROM node"));
  }

  @Test
  void databaseErrorsAreShownAsTheUserReadsThem() throws Exception {
    Configuration configuration = configuration(archive, "full");
    // Setting a property changes this Configuration object, so the second run below also uses the
    // wrong password.
    configuration.setProperty("db.password", "wrong");
    int from = LOG.size();
    assertTrue(run(configuration).startsWith("Import failed: "));
    // Index 1 is the second message of this run; messagesSince adds the "ERROR " prefix. The host
    // part of the user is matched by ".*". The full list is the failure message.
    assertTrue(messagesSince(from).get(1).matches("ERROR Access denied for user 'root'@.* \\(using password: YES\\)"),
               messagesSince(from).toString());

    // The connection should be refused on port 1 before any login, so the refusal text is expected
    // rather than the password error.
    configuration.setProperty("db.port", "1");
    from = LOG.size();
    assertTrue(run(configuration).startsWith("Import failed: "));
    assertTrue(messagesSince(from).contains("ERROR Unable to connect: Connection refused"),
               messagesSince(from).toString());
  }

  @Test
  void databaseHelpersCloseTheirStatements() throws Exception {
    // Db is set up through Conf directly, without the importer, against the database made in
    // setUp.
    Properties properties = new Properties();
    properties.setProperty("db.url", "jdbc:mysql://localhost:3306/" + DB_NAME);
    properties.setProperty("db.user", "root");
    properties.setProperty("db.password", "");
    properties.setProperty("db.batchSize", "10");
    Conf conf = new Conf();
    conf.reset(properties);
    Db.initConnection(conf);
    // The open statement from newSmt is counted in open. try-with-resources closes it afterwards.
    try (Statement statement = Db.newSmt()) {
      // getActiveStatementCount comes from the MySQL driver's JdbcConnection, so the connection is
      // unwrapped to that type.
      JdbcConnection connection = statement.getConnection().unwrap(JdbcConnection.class);
      int open = connection.getActiveStatementCount();
      // Node 1 need not exist; only the number of open statements matters here.
      Db.exists("SELECT 1 FROM node WHERE nid = ?", 1);
      Db.updateNoBatch("DELETE FROM node WHERE nid = ?", 1);
      Db.queryForInt("SELECT COUNT(*) FROM node");
      // The same count as before means each helper closed the statements it opened.
      assertEquals(open, connection.getActiveStatementCount());
    } finally {
      // This runs in finally, so the Db connection is closed even when the assertion fails.
      Db.closeConnection();
    }
  }
}
