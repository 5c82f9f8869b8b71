/*
 * Caches the archives_repository table in two maps keyed by xml name: one holds every row, and the
 * other holds only rows whose nid joins content_type_archive. init must run before the lookup and
 * write methods, which check readiness. needToUpdate compares a file's size and SHA-1 hash with a
 * stored item. addItem inserts a row and adds it to the all-items map, while updateItem only
 * writes the row.
 */
package com.galvovo.yup.logic;

import com.galvovo.yup.db.Db;
import com.galvovo.yup.db.DbException;
import com.galvovo.yup.domain.RegistryItem;
import com.galvovo.yup.util.ReadyStateChecker;
import com.galvovo.yup.util.Util;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Registry {

  private static final Logger log = Logger.getLogger(Registry.class.toString());

  private static final ReadyStateChecker READY_STATE_CHECKER = new ReadyStateChecker(Registry.class.toString());

  //items both with valid nid and without, for all existing as well as for not created yet on new server instance
  private static Map<String, RegistryItem> XMLNAME_TO_REGISTRY_ITEM;
  //items only with valid nid. for all existing only
  private static Map<String, RegistryItem> XMLNAME_TO_REGISTRY_ITEM_EXISTING_ONLY;

  /**
   * reset replaces both maps before loading, so a repeated init drops entries for rows that have
   * since been deleted from the table.
   */
  public static void init() {
    READY_STATE_CHECKER.informNotReady();
    reset();
    loadRegistry();
    READY_STATE_CHECKER.informReady();
  }


  private static void reset() {
    XMLNAME_TO_REGISTRY_ITEM = new HashMap<>();
    XMLNAME_TO_REGISTRY_ITEM_EXISTING_ONLY = new HashMap<>();
  }


  public static RegistryItem findDoc(String xmlName) {
    READY_STATE_CHECKER.checkIsReady();
    return XMLNAME_TO_REGISTRY_ITEM.get(xmlName);
  }


  public static RegistryItem findExistingDoc(String xmlName) {
    READY_STATE_CHECKER.checkIsReady();
    return XMLNAME_TO_REGISTRY_ITEM_EXISTING_ONLY.get(xmlName);
  }


  private static void loadRegistry() {

    log.info("Loading Registry...");

    // Both result sets are closed by try-with-resources, and an SQLException is rethrown wrapped
    // in DbException.
    try (ResultSet resultSetAll = Db.qry("select * from archives_repository");
         ResultSet resultSetExistingOnly = Db.qry("select r.* from archives_repository r JOIN content_type_archive a on a.nid=r.nid")) {

      fillRegistryMap(XMLNAME_TO_REGISTRY_ITEM, resultSetAll);
      fillRegistryMap(XMLNAME_TO_REGISTRY_ITEM_EXISTING_ONLY, resultSetExistingOnly);

    } catch (SQLException e) {
      throw new DbException("loadRegistry", e);
    }

    log.info("Loaded.");
    READY_STATE_CHECKER.informReady();

  }


  /**
   * Rows sharing an xml_name overwrite each other, so the last row read wins.
   */
  private static void fillRegistryMap(Map<String, RegistryItem> registryMap, ResultSet resultSet) throws SQLException {
    while (resultSet.next()) {
      RegistryItem registryItem = new RegistryItem(
          resultSet.getString("xml_name"),
          resultSet.getString("hash"),
          resultSet.getInt("file_size"),
          resultSet.getTimestamp("date_updated"),
          resultSet.getInt("nid")
      );
      registryMap.put(registryItem.getXmlName(), registryItem);
    }
  }


  /**
   * Does not check readiness. The size is compared first, so the hash is computed only when the
   * sizes match: a 1024-byte file against a stored size of 1000 returns true without hashing.
   */
  public static boolean needToUpdate(File xml, RegistryItem registryItem) {
    if (registryItem == null) {
      throw new NullPointerException("registryItem");
    }

    return Util.fileSize(xml) != registryItem.getFileSize()
        || !Util.sha1(xml).equals(registryItem.getHash());
  }


  public static void addItem(RegistryItem registryItem) {
    READY_STATE_CHECKER.checkIsReady();
    log.fine("Insert registry item: " + registryItem.getXmlName());
    // The int file size is bound as a Long.
    Db.update("insert into archives_repository (xml_name,hash,file_size,nid,date_updated) values (?,?,?,?,?)",
        registryItem.getXmlName(), registryItem.getHash(), Long.valueOf(registryItem.getFileSize()),
        registryItem.getNid(), Util.timestamp(registryItem.getDateUpdated())
    );
    XMLNAME_TO_REGISTRY_ITEM.put(registryItem.getXmlName(), registryItem);
  }


  public static void updateItem(RegistryItem registryItem) {
    READY_STATE_CHECKER.checkIsReady();
    // Items with nid 0 or flagged as new are rejected. The row to update is matched by xml_name.
    if (registryItem.getNid() == 0 || registryItem.isNew()) {
      throw new RuntimeException("Not valid registry item: " + registryItem);
    }
    log.fine("Update registry item: " + registryItem.getXmlName());
    Db.update("update archives_repository SET hash=?,file_size=?,date_updated=?, nid=? where xml_name=?",
        registryItem.getHash(), Long.valueOf(registryItem.getFileSize()), Util.timestamp(registryItem.getDateUpdated()),
        registryItem.getNid(), registryItem.getXmlName()
    );
  }


  /**
   * Returns the live map, not a copy, and skips the readiness check.
   */
  public static Map<String, RegistryItem> allItems() {
    return XMLNAME_TO_REGISTRY_ITEM;
  }


  public static Map<String, RegistryItem> onlyExistingItems() {
    return XMLNAME_TO_REGISTRY_ITEM_EXISTING_ONLY;
  }




}
