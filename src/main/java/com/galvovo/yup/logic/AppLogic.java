/*
 * Runs one import pass over the archives root in one of two ways: a diff-based run that deletes
 * removed and changed documents and re-imports new and changed files, or a FULL run that wipes
 * archive data and imports every candidate XML. In both runs NamesProcessor and
 * AOCVolumesProcessor finish before any archive file is processed. Between steps
 * checkAppIsStopping polls the stop flag, flushes the DB and publishes "aborted". Each run ends in
 * a finally block that clears the running flag and closes the DB connection, and a step exception
 * marks the error state and publishes an ERROR event.
 */
package com.galvovo.yup.logic;

import com.calrarel.importer.Application;
import com.calrarel.importer.event.ImporterEvent;
import com.calrarel.importer.util.ExceptionUtils;
import com.galvovo.yup.ArchFilesFinder;
import com.galvovo.yup.db.Db;
import com.galvovo.yup.domain.RegistryItem;
import com.galvovo.yup.logic.diff.ArchiveDiffAnalyzer;
import com.galvovo.yup.logic.diff.Change;
import com.galvovo.yup.logic.diff.Differences;
import com.galvovo.yup.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogic {

	private static final Logger LOG = Logger.getLogger(AppLogic.class.getName());

	public static void performImport() {
		// With no mode given, the diff-based UPDATE run is used.
		performImport(ImportMode.UPDATE);
	}

	public static void performImport(ImportMode importMode) {

		// This check sits before the try block, so a stop requested before the run begins only
		// flushes and publishes "aborted".
		if (checkAppIsStopping()) {
			return;
		}

		// FULL hands over entirely to performFullReimport, which has its own catch and finally.
		if (importMode == ImportMode.FULL) {
			performFullReimport();
			return;
		}

		try {
			//TODO move out to metrics functionality
			long t0 = System.currentTimeMillis();

			File archivesDir = new File(Application.getConf().getArchivesRoot());

			//REGISTRY INIT
			log("Initializing registry...");
			Registry.init();

			// Returns inside the try still pass through finally, so the running flag is cleared
			// and the connection closed on abort too.
			if (checkAppIsStopping()) {
				return;
			}

			//DIFF
			log("Calculating differences...");
			Differences differences = ArchiveDiffAnalyzer.buildDifferences(archivesDir);
			logWhatImporterWillDo(differences, importMode);

			if (checkAppIsStopping()) {
				return;
			}

			//DELETION
			List<Integer> idsToDelete = idsToBeDeleted(differences, importMode);
			log("Deleting: " + idsToDelete.size() + " documents...");
			Deleter.deleteSelective(idsToDelete);

			if (checkAppIsStopping()) {
				return;
			}

			log("Processing NAME.xml...");
			NamesProcessor.process();

			if (checkAppIsStopping()) {
				return;
			}

			log("Processing AOC volumes...");
			AOCVolumesProcessor.process();

			if (checkAppIsStopping()) {
				return;
			}

			List<File> filesToAdd = filesToBeAdded(differences);
			ArchivesProcessor archivesProcessor = new ArchivesProcessor();

			StringBuilder report = new StringBuilder();
			report.append("Report:").append("\n");

			log("Adding: " + filesToAdd.size() + " documents...");
			// Per-file failures are caught inside processXmlFiles, so one bad file does not reach
			// the catch below or stop the run.
			int processed = processXmlFiles(archivesProcessor, filesToAdd);

			log("Flushing DB...");
			// Flushing happens once, after all files are processed.
			Db.flush();

			report.append("Processed ").append(processed).append(" files.");
			log(report.toString());

			long t1 = System.currentTimeMillis();
			log("Total time: " + Util.formatTime((t1 - t0)));

			Application.publishStopped(new ImporterEvent(null, ImporterEvent.Type.INFO, "finished"));
		} catch (Exception e) {
			// Any exception from a step ends the remaining steps; the failure goes to the Java
			// log, the application channel and a published ERROR event with its full cause chain.
			Application.getState().setErrorOccurred(true);
			LOG.log(Level.SEVERE, e.getMessage(), e);

			error("Error: " + e.toString());
			Application.publishStopped(new ImporterEvent(null, ImporterEvent.Type.ERROR, "Error: " +
			                                                                             ExceptionUtils.toStringWithCauses(e)));
		} finally {
			Application.getState().setRunning(false);
			freeResources();
		}
	}

	/** Wipes existing db data and performs full import. */
	private static void performFullReimport() {

		try {
			//TODO move out to metrics functionality
			long t0 = System.currentTimeMillis();

			File archivesDir = new File(Application.getConf().getArchivesRoot());

			//DB DATA DELETION
			log("Deleting all archives data...");
			// Data is wiped before the registry is initialized, so the run starts from an empty
			// archive state.
			Deleter.deleteArchiveDataFromDb();

			if (checkAppIsStopping()) {
				return;
			}

			log("Initializing registry...");
			Registry.init();

			if (checkAppIsStopping()) {
				return;
			}

			log("Processing NAME.xml...");
			NamesProcessor.process();

			if (checkAppIsStopping()) {
				return;
			}

			log("Processing AOC volumes...");
			AOCVolumesProcessor.process();

			if (checkAppIsStopping()) {
				return;
			}

			ArchivesProcessor archivesProcessor = new ArchivesProcessor();

			StringBuilder report = new StringBuilder();
			report.append("Report:").append("\n");

			// FULL skips the diff and imports every candidate file found under the archives root.
			Collection<File> possibleArchiveFiles = ArchFilesFinder.findPossibleArchiveFiles(archivesDir);
			log("Importer is going to process " +
			    possibleArchiveFiles.size() +
			    " xml files located in " +
			    archivesDir.getAbsolutePath());
			int processed = processXmlFiles(archivesProcessor, possibleArchiveFiles);

			log("Flushing DB...");
			Db.flush();

			report.append("Processed ").append(processed).append(" files.");
			log(report.toString());

			long t1 = System.currentTimeMillis();
			log("Total time: " + Util.formatTime((t1 - t0)));

			Application.publishStopped(new ImporterEvent(null, ImporterEvent.Type.INFO, "finished"));
		} catch (Exception e) {
			Application.getState().setErrorOccurred(true);
			LOG.log(Level.SEVERE, e.getMessage(), e);

			error("Error: " + e.toString());
			Application.publishStopped(new ImporterEvent(null, ImporterEvent.Type.ERROR, "Error: " +
			                                                                             ExceptionUtils.toStringWithCauses(e)));
		} finally {
			Application.getState().setRunning(false);
			freeResources();
		}
	}

	/**
	 * Called between steps; on stop it flushes pending DB work before publishing "aborted".
	 */
	private static boolean checkAppIsStopping() {
		if (Application.getState().isStopping()) {
			Db.flush();
			Application.publishStopped(new ImporterEvent(null, ImporterEvent.Type.INFO, "aborted"));
			return true;
		} else {
			return false;
		}
	}

	private static int processXmlFiles(ArchivesProcessor archivesProcessor, Collection<File> filesToAdd) {

		int processed = 0;

		for (File file : filesToAdd) {

			try {
				// Checked before each file, so a stop returns the count of files attempted so far.
				if (Application.getState().isStopping()) {
					return processed;
				}

				archivesProcessor.processXmlCheckRegistry(file);
			} catch (Exception e) {
				LOG.log(Level.SEVERE, "", e);
				Application.getState().setErrorOccurred(true);
				String msg = "Failed to import file: " + file.getAbsolutePath();
				error(msg);
				error("Reason: " + ExceptionUtils.toStringWithCauses(e));
			}
			// Failed files are counted too: 250 files with 3 failures give 250, with progress
			// lines at 100 and 200.
			processed = processed + 1;
			if (processed % 100 == 0) {
				log("Added: " + processed);
			}
		}

		return processed;
	}

	private static void logWhatImporterWillDo(Differences differences, ImportMode importMode) {

		log("Importer is going to:");

		// In ADD mode deletions are neither reported here nor collected by idsToBeDeleted.
		if (importMode != ImportMode.ADD) {
			log("\tdelete: " + differences.getDeletions().size() + " documents");
		}

		log("\tupdate: " + differences.getUpdates().size() + " documents");
		log("\tadd: " + differences.getAdditions().size() + " documents");
		log("Unchanged are: " + differences.getNotChanged().size() + " documents");
	}

	/**
	 * Returns Node ids (nid) that must be deleted from db.
	 *
	 * @return Node ids (nid) that must be deleted from db.
	 */
	private static List<Integer> idsToBeDeleted(Differences differences, ImportMode importMode) {
		// Capacity covers both lists, although in ADD mode only the updates are added.
		List<Integer> ids = new ArrayList<Integer>(differences.getDeletions().size() + differences.getUpdates().size());

		if (importMode != ImportMode.ADD) {
			for (RegistryItem registryItem : differences.getDeletions()) {
				ids.add(registryItem.getNid());
			}
		}

		// Updates are included in every mode, because their old copies must go before the
		// re-import.
		for (Change change : differences.getUpdates()) {
			ids.add(change.getRegistryItem().getNid());
		}

		return ids;
	}

	/**
	 * Returns List of files to import
	 *
	 * @return List of files to import
	 */
	private static List<File> filesToBeAdded(Differences differences) {
		// Additions come first, then the files of updated documents.
		List<File> files = new ArrayList<File>(differences.getAdditions().size() + differences.getUpdates().size());

		for (File file : differences.getAdditions()) {
			files.add(file);
		}

		for (Change change : differences.getUpdates()) {
			files.add(change.getFile());
		}
		return files;
	}

	/**
	 * Each message goes to both the Java logger and the application's own info channel.
	 */
	private static void log(String str) {
		LOG.info(str);
		Application.info(str);
	}

	private static void error(String str) {
		LOG.severe(str);
		Application.error(str);
	}

	/**
	 * Public, and called from the finally block of both import paths.
	 */
	public static void freeResources() {
		Db.closeConnection();
	}

}
