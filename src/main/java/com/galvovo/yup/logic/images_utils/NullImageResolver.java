/*
 * Singleton ImageResolver whose lookup returns null for every link and type. The private
 * constructor leaves getInstance as the only way to obtain it.
 */
package com.galvovo.yup.logic.images_utils;

import com.galvovo.yup.domain.YupDocumentType;

import java.io.File;

public class NullImageResolver implements ImageResolver {
    private static final NullImageResolver INSTANCE = new NullImageResolver();

    private NullImageResolver() {
    }

    public static NullImageResolver getInstance() {
        return INSTANCE;
    }

    @Override
    public File resolveImage(String imgLnk, YupDocumentType type) {
        return null;
    }
}
