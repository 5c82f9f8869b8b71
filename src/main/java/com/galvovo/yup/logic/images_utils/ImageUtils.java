/*
 * Converts image links from source documents into the paths used for output, and can rewrite names
 * so each file name carries its folder name. Both rely on folder names from YupConstants; the
 * renaming also depends on a flag in the application configuration.
 */
package com.galvovo.yup.logic.images_utils;

import com.calrarel.importer.Application;
import com.galvovo.yup.YupConstants;
import com.galvovo.yup.domain.YupDocumentType;
import com.galvovo.yup.logic.YupUtils;

import java.io.File;
import java.util.logging.Logger;

public class ImageUtils {
    private static final Logger log = Logger.getLogger(ImageUtils.class.getName());

    /**
     * RGASPI links are placed under RGASPI_IMAGES unchanged. For AOC, a leading "images" is
     * replaced by JPEG or TIFF according to the extension, which is checked case-insensitively,
     * and the result is placed under AOC_IMAGES. For example, "images/p1/a.JPG" becomes
     * "JPEG/p1/a.JPG" under AOC_IMAGES.
     */
    public static String resultingImgLink(String imgLnk, YupDocumentType type) {
        String lnk;
        if (type == YupDocumentType.RGASPI) {
            lnk = new File(YupConstants.RGASPI_IMAGES, imgLnk).getPath();
        } else if (type == YupDocumentType.AOC) {
            String imgLinkLower = YupUtils.toLowerCase(imgLnk);
            if (imgLinkLower.endsWith(".jpg")) {
                lnk = imgLnk.replaceAll("^images", "JPEG");
            } else if (imgLinkLower.endsWith(".tif")) {
                lnk = imgLnk.replaceAll("^images", "TIFF");
            } else {
                // Any other extension is reported as an error, and the raw link is returned
                // without a folder prefix.
                String msg = "Wrong img type: " + imgLnk;
                log.warning(msg);
                Application.error(msg);
                return imgLnk;
            }
            lnk = new File(YupConstants.AOC_IMAGES, lnk).getPath();
        } else {
            throw new IllegalArgumentException("type: " + type);
        }
        return lnk;
    }

    /**
     * Prefixes the file name with its parent folder's name unless the name already starts with it.
     * Then every comma in the whole path becomes two underscores, so "p1/a,b.jpg" turns into
     * "p1/p1_a__b.jpg". A name with no parent folder only gets the comma replacement.
     */
    public static String fixToImgName(String toImgName) {
        // With the flag off, the name is returned untouched, commas included.
        if (!Application.getConf().isImgsFixForAjaxZoom()) {
            return toImgName;
        }
        File toImgFile = new File(toImgName);
        String imgName = toImgFile.getName();
        File dir = toImgFile.getParentFile();
        String resultImgName;
        if (dir != null) {
            String dirName = dir.getName();
            String newImgName;
            if (!imgName.startsWith(dirName)) {
                newImgName = dirName + "_" + imgName;
            } else {
                newImgName = imgName;
            }
            resultImgName = new File(dir.getPath(), newImgName).getPath();
        } else {
            log.warning("Dir=null, toImgName=" + toImgName);
            resultImgName =  toImgName;
        }
        resultImgName = resultImgName.replace(",", "__");
        if (!resultImgName.equals(toImgName)) {
            log.fine("Renamed: " + toImgName + " -> " + resultImgName);
        }
        return resultImgName;
    }
}
