package com.galvovo.yup;

import com.galvovo.yup.logic.arch_utils.AocUtils;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Facility class to find archive xmls to import in directory.
 * I.e. filters out xmls from 'support' subdir
 */
public class ArchFilesFinder {

    public static Collection<File> findPossibleArchiveFiles(final File folder) {
        checkFolder(folder);
        // Lists recursively. Subdirectories named "support" or starting with "_" are skipped with
        // their subtrees. The suffix match is case-sensitive, and files starting with "_" are
        // still included.
        return FileUtils.listFiles(folder,
                FileFilterUtils.suffixFileFilter(".xml"),
                FileFilterUtils.and(
                        FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter("support")),
                        FileFilterUtils.notFileFilter(FileFilterUtils.prefixFileFilter("_"))
                )
        );
    }

    /**
     * Finds aoc volume xml files in this folder (they are subset of all possible archive xmls)
     * @param folder the folder to search xmls in
     * @return collection of THE ACTUAL aoc volume xmls in the folder
     */
    public static Collection<File> findAocVolumeXmls(final File folder) {
        checkFolder(folder);
        final Collection<File> allXmls = findPossibleArchiveFiles(folder);
        final List<File> aocVolFiles = new LinkedList<>();
        for (File file : allXmls) {
            // Selection is by file name only. The content is not inspected.
            if (AocUtils.isAocVolName(file.getName())) {
                aocVolFiles.add(file);
            }
        }
        return aocVolFiles;
    }

    /**
     * Throws NullPointerException for null, and IllegalArgumentException for anything that is not
     * an existing directory.
     */
    private static void checkFolder(File folder) {
        if (folder == null) throw new NullPointerException("folder");
        if (!folder.isDirectory()) throw new IllegalArgumentException("not a folder");
    }
}
