/*
 * Mutable result of an archive-versus-registry comparison, split into four lists. The getters
 * return the live lists, and ArchiveDiffAnalyzer fills them by calling add on them directly.
 * toString reports only the sizes, for example "Differences[additions: 2, updates: 0, deletions:
 * 1, notChanged: 5]".
 */
package com.galvovo.yup.logic.diff;

import com.galvovo.yup.domain.RegistryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Differences {
    private List<File> additions = new ArrayList<>();
    private List<RegistryItem> deletions = new ArrayList<>();
    private List<Change> updates = new ArrayList<>();
    private List<Change> notChanged = new ArrayList<>();

    public List<File> getAdditions() {
        return additions;
    }

    public List<RegistryItem> getDeletions() {
        return deletions;
    }

    public List<Change> getUpdates() {
        return updates;
    }

    public List<Change> getNotChanged() {
        return notChanged;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" +
                "additions: " + additions.size() + ", " +
                "updates: " + updates.size() + ", " +
                "deletions: " + deletions.size() + ", " +
                "notChanged: " + notChanged.size() +
                "]";
    }
}
