/*
 * Compares the XML files found under an archive folder with the registry and sorts them into a
 * Differences result. Each found file is looked up by its bare file name. Unknown names become
 * additions, and known ones become updates or unchanged, as Registry.needToUpdate decides. A
 * second pass over the registry's existing items marks as deletions those whose key matches no
 * found file name.
 */
package com.galvovo.yup.logic.diff;

import com.galvovo.yup.ArchFilesFinder;
import com.galvovo.yup.domain.RegistryItem;
import com.galvovo.yup.logic.Registry;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ArchiveDiffAnalyzer {
    /**
     * Build differences between current registry content and underlying archive files.
     *
     * @param archiveFolder archive root folder
     * @return built differences
     */
    public static Differences buildDifferences(File archiveFolder) {
        if (archiveFolder == null) throw new NullPointerException("archiveFolder");
        if (!archiveFolder.isDirectory()) throw new IllegalArgumentException("archiveFolder is not valid folder: " + archiveFolder);
        Differences differences = new Differences();
        Collection<File> xmlFiles = ArchFilesFinder.findPossibleArchiveFiles(archiveFolder);
        Map<String, File> fileNameToFile = new HashMap<>();
        for (File xmlFile : xmlFiles) {
            // The name is recorded before the file is classified, so a second file with the same
            // bare name aborts the whole analysis with IllegalStateException instead of being
            // matched twice against one registry item.
            addFileName(fileNameToFile, xmlFile.getName(), xmlFile);

            RegistryItem registryItem = Registry.findExistingDoc(xmlFile.getName());
            if (registryItem == null) {
                differences.getAdditions().add(xmlFile);
            } else if (Registry.needToUpdate(xmlFile, registryItem)) {
                differences.getUpdates().add(new Change(registryItem, xmlFile));
            } else {
                differences.getNotChanged().add(new Change(registryItem, xmlFile));
            }
        }
        // This pass runs only after the loop above, because detecting deletions needs the complete
        // set of found names.
        for (Map.Entry<String, RegistryItem> entry : Registry.onlyExistingItems().entrySet()) {
            String name = entry.getKey();
            RegistryItem registryItem = entry.getValue();
            if (!fileNameToFile.containsKey(name)) {
                differences.getDeletions().add(registryItem);
            }
        }
        return differences;
    }

    private static void addFileName(Map<String, File> fileNames, String name, File xmlFile) {
        if (fileNames.containsKey(name)) {
            throw new IllegalStateException("There should not be two files in archive with same name! Problem fileName: " + name);
        } else {
            fileNames.put(name, xmlFile);
        }
    }
}
