/*
 * Checked exception raised when an image resolver's folder setup cannot be used.
 */
package com.galvovo.yup.logic.images_utils;

public class ImageResolverConfigurationException extends Exception {
    public ImageResolverConfigurationException(String message) {
        super(message);
    }
}
