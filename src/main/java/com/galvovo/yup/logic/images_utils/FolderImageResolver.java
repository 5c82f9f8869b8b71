/*
 * Resolves image links to files under an images root that holds separate AOC and RGASPI
 * subfolders. The constructor checks the root and then finds both subfolders, so any constructed
 * resolver has both set. If either is missing, it throws ImageResolverConfigurationException.
 * Later lookups only build paths from those folders and the link.
 */
package com.galvovo.yup.logic.images_utils;

import com.calrarel.importer.Application;
import com.galvovo.yup.YupConstants;
import com.galvovo.yup.domain.YupDocumentType;

import java.io.File;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class FolderImageResolver implements ImageResolver {
    private final static Logger log = Logger.getLogger(FolderImageResolver.class.getName());
    /**
     * Candidate subfolder names are tried in this order, and the first that is an existing
     * directory is used.
     */
    static final String[] AOC_POSSIBLE_IMG_FOLDERS = {YupConstants.AOC_IMAGES, "Publication Images"};
    static final String[] RGASPI_POSSIBLE_IMG_FOLDERS = {YupConstants.RGASPI_IMAGES, "Archival Images"};
    private File imagesFolder;
    private File aocFolder;
    private File rgaspiFolder;

    public FolderImageResolver(String imagesFolderPath) throws ImageResolverConfigurationException {
        if (imagesFolderPath == null) throw new NullPointerException("imagesFolderPath");
        imagesFolder = new File(imagesFolderPath);
        if (!imagesFolder.isDirectory()) {
            throw new ImageResolverConfigurationException("Not a directory: " + imagesFolderPath);
        }
        initAocAndRgaspiRoots();
    }

    private void initAocAndRgaspiRoots() throws ImageResolverConfigurationException {
        resolveAocFolder();
        resolveRgaspiFolder();
    }

    private void resolveAocFolder() throws ImageResolverConfigurationException {
        for (String aocPossibleFolderName : AOC_POSSIBLE_IMG_FOLDERS) {
            File candidateFolder = new File(imagesFolder, aocPossibleFolderName);
            if (candidateFolder.isDirectory()) {
                aocFolder = candidateFolder;
                // A JPEG subfolder inside the chosen AOC folder, when present, becomes the AOC
                // root instead.
                candidateFolder = new File(aocFolder, "JPEG");
                if (candidateFolder.isDirectory()) {
                    aocFolder = candidateFolder;
                }
                // Stops at the first match, so a later candidate never replaces an earlier one.
                break;
            }
        }
        if (aocFolder != null) {
            String msg = "Resolved AOC Images folder: " + aocFolder.getAbsolutePath();
            log.info(msg);
            // Success is reported through Application.info as well as the log.
            Application.info(msg);
        } else {
            throw new ImageResolverConfigurationException("Can't resolve AOC Images folder inside: " + imagesFolder.getAbsolutePath());
        }
    }

    private void resolveRgaspiFolder() throws ImageResolverConfigurationException {
        for (String aocPossibleFolderName : RGASPI_POSSIBLE_IMG_FOLDERS) {
            File candidateFolder = new File(imagesFolder, aocPossibleFolderName);
            if (candidateFolder.isDirectory()) {
                rgaspiFolder = candidateFolder;
                break;
            }
        }
        if (rgaspiFolder != null) {
            String msg = "Resolved RGASPI Images folder: " + rgaspiFolder.getAbsolutePath();
            log.info(msg);
            Application.info(msg);
        } else {
            throw new ImageResolverConfigurationException("Can't resolve RGASPI Images folder inside: " + imagesFolder.getAbsolutePath());
        }
    }

    @Nullable
    @Override
    public File resolveImage(String imgLnk, YupDocumentType type) {
        if (type == YupDocumentType.RGASPI) {
            // RGASPI links resolve directly under the RGASPI folder, with no existence check.
            return new File(rgaspiFolder, imgLnk);
        } else if (type == YupDocumentType.AOC) {
            File imgFile = new File(aocFolder, imgLnk);
            // AOC first tries the link as given and returns it when it is an existing file.
            if (imgFile.isFile()) {
                return imgFile;
            } else {
                if (imgLnk.startsWith("images")) { // fall back to the link without its leading 'images' part
                    imgLnk = imgLnk.replaceAll("^images", "");
                    // Only the leading "images" is removed, so "images/a.jpg" becomes "/a.jpg"
                    // under the AOC folder. This fallback result is not checked for existence.
                    return new File(aocFolder, imgLnk);
                } else {
                    return imgFile;
                }
            }
        } else {
            // A null type also ends up here.
            throw new IllegalStateException("Unknown type: " + type);
        }
    }
}
