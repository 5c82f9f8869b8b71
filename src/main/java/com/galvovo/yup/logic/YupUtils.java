/*
 * Static helpers for document import: case conversion with a fixed locale, a language check, text
 * for subject entries and people, repair of "number-year" date strings, and position markers.
 * Every case change goes through LOCALE, so results do not depend on the JVM default locale. This
 * matters for the Cyrillic comparisons made here and in other helpers.
 */
package com.galvovo.yup.logic;

import com.galvovo.yup.YupConstants;
import com.galvovo.yup.domain.Bookmark;
import com.galvovo.yup.domain.YupDocument;
import com.galvovo.yup.domain.YupPerson;
import com.galvovo.yup.util.StrUtil;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.phprpc.util.PHPSerializer;

public class YupUtils {
    private static final Logger log = Logger.getLogger(YupUtils.class.getName());

    /**
     * Matches the whole string as one or two digits, a hyphen and four digits; group 1 is the
     * short number and group 2 the year.
     */
    private static final Pattern WRONG_DATE_FMT = Pattern.compile("(\\d{1,2})-(\\d\\d\\d\\d)");
    public static final Locale LOCALE = Locale.ENGLISH;

    public static String toLowerCase(String string) {
        return string.toLowerCase(LOCALE);
    }

    public static String toUpperCase(String string) {
        return string.toUpperCase(LOCALE);
    }

    public static boolean isRussian(YupDocument yupDocument) {
        if (yupDocument == null) {
            throw new NullPointerException("yupDocument");
        }
        String lang = yupDocument.getLang();
        if (lang != null) {
            // Lowercasing first makes this a case-insensitive match against the Cyrillic language
            // name; a null language counts as not Russian.
            return "русский".equals(toLowerCase(lang));
        }
        return false;
    }

    public static String formatSubjectEntry(Map.Entry entry) {
        return formatSubjectEntry(entry.getKey(), entry.getValue());
    }

    public static String formatSubjectEntry(Object key, Object value) {
        return key + ": " + value;
    }

    /**
     * Swaps the two parts of a matching string, so "3-1999" becomes "1999-3" and a warning is
     * logged. Any other input, such as "1999-3", comes back unchanged.
     */
    public static String fixDateStringFormat(String dateString) {
        Matcher wrongDateFmtMatcher = WRONG_DATE_FMT.matcher(dateString);
        if (wrongDateFmtMatcher.matches()) {
            String correctDateStr = wrongDateFmtMatcher.group(2) + "-" + wrongDateFmtMatcher.group(1);
            log.warning("Fixed date string: " + dateString + " -> " + correctDateStr);
            return correctDateStr;
        } else {
            return dateString;
        }
    }

    /**
     * Builds one fullPersonText line per person, in the collection's iteration order, and joins
     * the lines with newlines.
     */
    public static String fullPeopleText(Collection<YupPerson> yupPeople) {
        List<String> l = new LinkedList<String>();
        for (YupPerson yupPerson : yupPeople) {
            l.add(fullPersonText(yupPerson));
        }
        return StrUtil.join("\n", l);
    }

    /**
     * Both pseudonym arrays must hold at least three entries, because indexes 0 to 2 are read
     * directly and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static String fullPersonText(YupPerson yupPerson) {
        String[] pseudonymsEn = yupPerson.getPseudonymsEn();
        String[] pseudonymsRu = yupPerson.getPseudonymsRu();
        return StrUtil.joinNoEmpty(" ", yupPerson.getXmlId(), yupPerson.getSurnameEn(), yupPerson.getForename1En(), yupPerson.getForename2En(),
                yupPerson.getSurnameRu(), yupPerson.getForename1Ru(), yupPerson.getForename2Ru(),
                pseudonymsEn[0], pseudonymsEn[1], pseudonymsEn[2],
                pseudonymsRu[0], pseudonymsRu[1], pseudonymsRu[2],
                yupPerson.getOrganizationsSnapshotEng(),
                yupPerson.getOrganizationsSnapshotRus(),
                yupPerson.getRolesSnapshotEng(), yupPerson.getRolesSnapshotRus());
    }

    @Deprecated
    public static String preparePositions(int from, int to) {
        PHPSerializer phpSerializer = new PHPSerializer();
        try {
            // Serializes a two-element array of maps, {pos: from, type: "open"} and {pos: to,
            // type: "close"}, in PHP serialization format and decodes the bytes as UTF-8.
            // Reflection failures inside the serializer are rethrown unchecked.
            return new String(phpSerializer.serialize(
                    new Object[]{pos(from, "open"), pos(to, "close")}
            ), Charset.forName(YupConstants.UTF_8));
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("preparePositions", e);
        }
    }

    public static String preparePositions(Bookmark bookmark) {
        // Builds the marker from the bookmark id, so id 42 gives "#bkm42".
        return "#bkm" + bookmark.getId();
    }

    private static Object pos(int pos, String type) {
        // LinkedHashMap keeps "pos" before "type" in the serialized output.
        LinkedHashMap<String, Object> obj = new LinkedHashMap<>();
        obj.put("pos", pos);
        obj.put("type", type);
        return obj;
    }
}
