package com.galvovo.yup.logic.diff;

import com.galvovo.yup.domain.RegistryItem;

import java.io.File;

/**
 * A registry item together with the archive file it stands for.
 */
public class Change {
    /**
     * Both are stored as given; neither constructor argument is checked for null.
     */
    private final RegistryItem registryItem;
    private final File file;

    public Change(RegistryItem registryItem, File file) {
        this.registryItem = registryItem;
        this.file = file;
    }

    public RegistryItem getRegistryItem() {
        return registryItem;
    }

    public File getFile() {
        return file;
    }
}
