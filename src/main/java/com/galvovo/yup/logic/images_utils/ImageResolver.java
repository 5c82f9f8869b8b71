/*
 * Maps an image link of a given document type to a file, or to null.
 */
package com.galvovo.yup.logic.images_utils;

import com.galvovo.yup.domain.YupDocumentType;

import java.io.File;

import javax.annotation.Nullable;

public interface ImageResolver {
    @Nullable
    File resolveImage(String imgLnk, YupDocumentType type);
}
