/*
 * Classifies archive XML file names as AOC volumes or documents by matching them against patterns
 * from YupConstants, and extracts the volume name from either kind. A name matching the volume
 * pattern is treated as a volume. Every other file is treated as a document without being checked
 * against the document pattern.
 */
package com.galvovo.yup.logic.arch_utils;

import com.galvovo.yup.YupConstants;
import com.galvovo.yup.domain.YupDocumentLevel;

import java.io.File;
import java.util.regex.Matcher;

public class AocUtils {

    public static YupDocumentLevel levelForAocByXmlFile(File xml) {
        return isAocVolName(xml.getName()) ? YupDocumentLevel.AOC_VOLUME : YupDocumentLevel.AOC_DOCUMENT;
    }

    public static boolean isAocVolName(String fileName) {
        if (fileName == null) throw new IllegalArgumentException("fileName");
        return YupConstants.VOL_PATTERN.matcher(fileName).matches();
    }

    public static boolean isAocDocName(String fileName) {
        if (fileName == null) throw new IllegalArgumentException("fileName");
        return YupConstants.AOC_DOC_PATTERN.matcher(fileName).matches();
    }

    public static boolean isAocVolOrDoc(String xmlName) {
        // Both checks run, so a null name throws IllegalArgumentException here too.
        boolean isAocVol = isAocVolName(xmlName);
        boolean isAocDoc = isAocDocName(xmlName);
        return isAocVol || isAocDoc;
    }

    public static String aocVolNameByXmlName(String xmlName) {
        if (!isAocVolOrDoc(xmlName)) throw new IllegalArgumentException("Not AOC archive volume or document: " + xmlName);
        // The volume name is group 1 of the first match found anywhere in the name. A name that
        // passed the volume-or-document check but has no extractor match fails with
        // IllegalStateException.
        Matcher matcher = YupConstants.AOC_VOL_NAME_EXTRACTOR_PATTERN.matcher(xmlName);
        if (!matcher.find()) throw new IllegalStateException("Unable to extract vol name: " + xmlName);
        return matcher.group(1);
    }
}
