/*
 * Checks text and file-name rules: html parses a TEI string with the JDK DOM parser and gives its
 * root element to the default YupTextProcessor, and the tests compare the HTML and bookmarks it
 * returns. Other tests cover StrUtil.wordCount, parsing RGASPI-style file names into SAMDLevel,
 * level names, and AOC and document-type checks, including the inputs that must throw
 * IllegalArgumentException.
 */
package com.galvovo.yup.logic;

import com.galvovo.yup.domain.SAMDLevel;
import com.galvovo.yup.domain.YupDocumentLevel;
import com.galvovo.yup.logic.arch_utils.AocUtils;
import com.galvovo.yup.logic.arch_utils.RgaspiUtils;
import com.galvovo.yup.logic.text_processor.TextProcessResult;
import com.galvovo.yup.logic.text_processor.YupTextProcessor;
import com.galvovo.yup.util.StrUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import static org.junit.jupiter.api.Assertions.*;

class TextAndFileNameRulesTest {

  private static TextProcessResult html(String tei) throws Exception {
    // The default factory is not namespace-aware, so "xml:id" reaches the processor as an ordinary
    // attribute name.
    Node text = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(tei.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    return YupTextProcessor.getDefault().teiTextToHtml(text);
  }

  @Test
  void teiTextBecomesHtmlWithClassesPagesAndBookmarks() throws Exception {
    TextProcessResult result = html("<text type=\"trans\"><div1 xml:id=\"d1\"><head>The <hi rendition=\"#i\">first</hi>"
        + "</head><pb n=\"7\"/><p>  A &amp; B  <ref target=\"n1\">note</ref><space/></p>"
        + "<table><row><cell>c</cell></row></table></div1><div2><head>Второй</head></div2><p><head>no</head></p></text>");
    // The expected result: element names become classes and each attribute adds a "name_value"
    // class (type_trans, n_7, target_n1). rendition "#i" becomes "i", and xml:id becomes id and
    // xml_id. pb becomes "-- 7 --", ref becomes a link to "#n1", table, row and cell become table,
    // tr and td. Runs of spaces shrink to one, space is dropped, and heads under div1 and div2 get
    // bkm1 and bkm2, while the head inside p gets none.
    assertEquals("<span class=\"text type_trans\"><div id=\"d1\" xml_id=\"d1\" class=\"div1 id_d1\">"
        + "<div class=\"head bkm1\">The <span class=\"hi i\">first</span></div>"
        + "<div n=\"7\" class=\"pb n_7\">-- 7 --</div><div class=\"p\"> A &amp; B <a href=\"#n1\" class=\"ref target_n1\">"
        + "note</a></div><table><tr class=\"row\"><td class=\"cell\">c</td></tr></table></div>"
        + "<div class=\"div2\"><div class=\"head bkm2\">Второй</div></div><div class=\"p\"><div class=\"head\">no</div>"
        + "</div></span>", result.getHtml());
    // Titles are the heads' plain text, without hi markup, numbered 1 and 2 in document order.
    assertEquals("[Bookmark{title='The first', id=1}, Bookmark{title='Второй', id=2}]",
                 result.getBookmarks().toString());

    // A paragraph holding only whitespace and a pb produces no HTML at all.
    assertEquals("", html("<text><p> <pb n=\"1\"/> </p></text>").getHtml());
    // Attribute values are escaped in both the attribute and the class (quote to &quot;, < to
    // &lt;). In the pb text only < is escaped. With p as root there is no outer span.
    assertEquals("<div class=\"p\"><div n=\"1&quot;&lt;\" class=\"pb n_1&quot;&lt;\">-- 1\"&lt; --</div>"
        + "<span class=\"name ref_a&quot;b\">N</span></div>",
        html("<p><pb n='1\"&lt;'/><name ref='a\"b'>N</name></p>").getHtml());
  }

  @Test
  void wordsAreCountedWithoutEmptyOnes() {
    assertEquals(0, StrUtil.wordCount(""));
    // The leading space and final period add no words, so the count is 2.
    assertEquals(2, StrUtil.wordCount(" two words."));
  }

  @Test
  void rgaspiFileNamesAndLevels() {
    // "F558op11d2абdoc3b.xml" gives 558, 11, "2аб" and "3b": multi-digit numbers and letter
    // suffixes, Cyrillic included, stay in d and doc.
    SAMDLevel level = RgaspiUtils.samdLevelByRgaspiFilename("F558op11d2абdoc3b.xml");
    assertEquals("558 11 2аб 3b", level.getF() + " " + level.getOp() + " " + level.getD() + " " + level.getDoc());
    // An opis-level name has no delo part, so d is null.
    assertNull(RgaspiUtils.samdLevelByRgaspiFilename("F558op1.xml").getD());
    assertThrows(IllegalArgumentException.class, () -> RgaspiUtils.samdLevelByRgaspiFilename("F558x.xml"));

    // Level names are the Russian words; an empty string throws.
    assertEquals(YupDocumentLevel.RGASPI_DELO, RgaspiUtils.levelForRgaspiByLevelStr("Дело"));
    assertThrows(IllegalArgumentException.class, () -> RgaspiUtils.levelForRgaspiByLevelStr(""));
  }

  @Test
  void aocFileNamesAndDocumentTypes() {
    // The five-letter name is not a volume name, while the four-letter ABCD.xml is imported as
    // aoc_vol.
    assertFalse(AocUtils.isAocVolName("ABCDE.xml"));
    // A name matching no known pattern throws instead of getting a default type.
    assertThrows(IllegalArgumentException.class, () -> YupLogic.getDocumentType("notes.xml"));
  }
}
