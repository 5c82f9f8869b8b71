/*
 * Removes imported archive data from the database by running SQL scripts loaded from the
 * classpath. deleteArchiveDataFromDb runs one full-delete script. deleteSelective runs a pre
 * script, batch-inserts the given ids into arch_node_ids, and then runs a post script and a cache
 * script. Both methods use a single Statement that is closed in finally. Each script is split on
 * semicolons and its parts are run with executeUpdate; SQL failures are rethrown as DbException.
 */
package com.galvovo.yup.logic;

import com.galvovo.yup.YupConstants;
import com.galvovo.yup.db.Db;
import com.galvovo.yup.db.DbException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class Deleter {

    private static final Logger log = Logger.getLogger(Deleter.class.getName());

    public static void deleteArchiveDataFromDb() {
        log.info("Start cleaning DB from old archives...");
        String deleteSql = loadSqlFile(YupConstants.DELETE_ALL_SQL_SCRIPT);
        Statement smt = Db.newSmt();
        try {
            execSqlScript(deleteSql, smt);
        } finally {
            try {
                smt.close();
            } catch (SQLException e) {
                log.warning("Problem closing connection...");
            }
        }

        log.info("Finished cleaning DB from old archives.");
    }

    /**
     * All scripts are loaded before the statement is opened, so a missing resource fails before
     * anything runs. The ids must be in arch_node_ids before the post script runs.
     */
    public static void deleteSelective(List<Integer> idsToDelete) {
        if (idsToDelete == null) {
            throw new NullPointerException("idsToDelete");
        }

        log.info("Going to delete " + idsToDelete.size() + " archive docs from DB...");

        String deleteSqlPre = loadSqlFile(YupConstants.DELETE_SELECTIVE_PRE_SQL_SCRIPT);
        String deleteSqlPost = loadSqlFile(YupConstants.DELETE_SELECTIVE_POST_SQL_SCRIPT);
        String deleteSqlCache = loadSqlFile(YupConstants.DELETE_CACHE_SQL_SCRIPT);

        Statement smt = Db.newSmt();
        try {
            execSqlScript(deleteSqlPre, smt);

            try {
                for (Integer nid : idsToDelete) {
                    // Each id is concatenated directly into the insert text; the values are
                    // Integers, and a null element would produce the literal null.
                    smt.addBatch("insert into arch_node_ids (id) values (" + nid + ")");
                }
                smt.executeBatch(); // inserting ids
            } catch (SQLException e) {
                throw new DbException("Problem inserting ids to delete", e);
            }

            execSqlScript(deleteSqlPost, smt);

            execSqlScript(deleteSqlCache, smt);
        } finally {
            try {
                smt.close();
            } catch (SQLException e) {
                log.warning("Problem closing connection...");
            }
        }

        log.info("Deleting was successful");
    }

    /**
     * Splits on every ';' without regard to quotes or comments, so a script must not contain
     * semicolons inside literals. Empty fragments, such as the one after a trailing ';', are
     * skipped.
     */
    private static void execSqlScript(String sqlScript, Statement smt) {
        String[] stmts = sqlScript.split(";");
        for (String stmt : stmts) {
            stmt = stmt.trim();
            if (!"".equals(stmt)) {
                execStmt(stmt, smt);
            }
        }
    }

    /**
     * Reads the script from the class loader as UTF-8; an IOException becomes a RuntimeException.
     */
    private static String loadSqlFile(String sqlScriptLocation) {
        try (InputStream in = Deleter.class.getClassLoader().getResourceAsStream(sqlScriptLocation)) {
            return IOUtils.toString(in, YupConstants.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Can't read SQL file", e);
        }
    }

    private static void execStmt(String stmt, Statement smt) {
        log.info("\n\n----- Executing: -----\n" + stmt + "\n----------------------\n");
        int affected;
        try {
            affected = smt.executeUpdate(stmt);
        } catch (SQLException e) {
            throw new DbException(e);
        }
        log.info("AFFECTED: " + affected + " rows.");
    }

}
