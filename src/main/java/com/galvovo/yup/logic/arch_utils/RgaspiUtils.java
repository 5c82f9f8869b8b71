/*
 * Maps RGASPI archive descriptions onto hierarchy levels. A textual level name becomes a
 * YupDocumentLevel, and a file name is parsed into a SAMDLevel holding fond, opis, delo and
 * document parts. Files are recognised as RGASPI by a fixed name prefix from YupConstants, and the
 * parts are read from groups of SAMD_FN_PATTERN.
 */
package com.galvovo.yup.logic.arch_utils;

import com.galvovo.yup.YupConstants;
import com.galvovo.yup.domain.SAMDLevel;
import com.galvovo.yup.domain.YupDocumentLevel;
import com.galvovo.yup.logic.YupUtils;

import java.util.logging.Logger;
import java.util.regex.Matcher;

public class RgaspiUtils {
    private static final Logger log = Logger.getLogger(RgaspiUtils.class.getName());

    public static YupDocumentLevel levelForRgaspiByLevelStr(String levelStr) {
        if (levelStr == null) throw new NullPointerException("levelStr");
        // Uppercasing with the fixed locale makes the match case-insensitive. Only the four
        // Cyrillic level names are accepted; anything else throws IllegalArgumentException naming
        // the uppercased value.
        levelStr = YupUtils.toUpperCase(levelStr);
        if (levelStr.equals("ФОНД")) {
            return YupDocumentLevel.RGASPI_FOND;
        } else if (levelStr.equals("ОПИСЬ")) {
            return YupDocumentLevel.RGASPI_OPIS;
        } else if (levelStr.equals("ДЕЛО")) {
            return YupDocumentLevel.RGASPI_DELO;
        } else if (levelStr.equals("ДОКУМЕНТ")) {
            return YupDocumentLevel.RGASPI_DOCUMENT;
        } else {
            throw new IllegalArgumentException("Unknown RGASPI level: " + levelStr);
        }
    }

    public static SAMDLevel samdLevelByRgaspiFilename(String fileName) {
        if (!isRgaspiArchiveFile(fileName)) {
            throw new IllegalArgumentException("File is not RGASPI document:" + fileName);
        }
        Matcher matcher = YupConstants.SAMD_FN_PATTERN.matcher(fileName);
        if (matcher.matches()) {
            // Groups 1, 3, 5 and 7 hold the parts; the even-numbered groups are not read.
            String fond = matcher.group(1);
            String opis = matcher.group(3);
            String delo = matcher.group(5);
            String document = matcher.group(7);
            SAMDLevel level = new SAMDLevel();
            // Parts are filled as a chain: each one is set only when every earlier part is
            // non-empty, so a document number without a delo is dropped. Fond and opis are parsed
            // as integers, while delo and document stay strings.
            if (fond != null && !"".equals(fond)) {
                level.setF(new Integer(fond));
                if (opis != null && !"".equals(opis)) {
                    level.setOp(new Integer(opis));
                    if (delo != null && !"".equals(delo)) {
                        level.setD(delo);
                        if (document != null && !"".equals(document)) {
                            level.setDoc(document);
                        }
                    }
                }
            }
            return level;
        } else {
            // A name that has the RGASPI prefix but does not fully match the pattern is logged as
            // severe and rejected.
            log.severe("Unable to determine RGASPI file SAMDLevel: " + fileName);
            throw new IllegalArgumentException(fileName);
        }
    }

    public static boolean isRgaspiArchiveFile(String xmlFileName) {
        // Case-sensitive prefix test; a null name throws NullPointerException.
        return xmlFileName.startsWith(YupConstants.RGASPI_FILENAME_BEGINNING);
    }
}
