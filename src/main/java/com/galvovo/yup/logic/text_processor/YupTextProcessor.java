/*
 * Converts a TEI XML DOM subtree into an HTML string by walking it recursively. TEI element names
 * are mapped to HTML tags, and a renamed element keeps its TEI name as a CSS class. Its attributes
 * also become classes of the form name_value, with id, href and page-number attributes added where
 * they apply. A head directly inside a div-level element gets a numbered bkm class, and its plain
 * text is recorded as a bookmark in the TextProcessResult. Each teiTextToHtml call uses a fresh
 * TextNodeProcessor, so bookmark numbering restarts at 1 for every call.
 */
package com.galvovo.yup.logic.text_processor;

import com.galvovo.yup.util.StrUtil;
import com.galvovo.yup.util.Util;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class YupTextProcessor {
  private final static Logger log = Logger.getLogger(YupTextProcessor.class.toString());

  /**
   * teiTagToHtmlTag returns names listed here unchanged; any other name that no earlier rule maps
   * becomes span, so an input tr or td would become span.
   */
  static final String[] TAG_OK = {"table"}; // cf. BLOCK_TAGS
  /**
   * A head element whose direct TEI parent is one of these gets a bookmark.
   */
  static final String[] TAG_DIVN = {"div1", "div2", "div3", "div4", "div5", "floatingText"};
  static final String[] BLOCK_TAGS = {"table", "tbody", "tr", "td", "th", "p", "div"};
  static final String[] SPANS = {"name", "date", "note", "hi"};
  static final String[] DIVS = {"head", "div1", "div2", "div3", "div4", "div5", "floatingText", "lb", "pb", "p",
                                "front", "body", "back",
  };
  /**
   * Elements listed here are dropped entirely when they have no child nodes.
   */
  static final String[] SKIP_EMPTY = {"space"};
  public static final String DEFAULT_TAG = "span";
  public final static String TBODY = "tbody";


  private final boolean trim;
  private final boolean insertTbody;
  private final boolean noTextNodesToEmptyString;

  /**
   * The shared default trims whitespace, inserts no tbody and gives empty html when there is no
   * readable text.
   */
  private static YupTextProcessor instance = new YupTextProcessorBuilder().trim(true).insertTbody(false).noTextNodesToEmptyString(true).build();

  public static YupTextProcessor getDefault() {
    return instance;
  }

  YupTextProcessor(boolean trim, boolean insertTbody, boolean noTextNodesToEmptyString) {
    this.trim = trim;
    this.insertTbody = insertTbody;
    this.noTextNodesToEmptyString = noTextNodesToEmptyString;
  }

  public TextProcessResult teiTextToHtml(Node textNode) {
    StringBuilder stringBuilder = new StringBuilder();
    TextNodeProcessor textNodeProcessor = new TextNodeProcessor(trim, insertTbody);
    boolean hasReadableText = textNodeProcessor.processNode(textNode, null, stringBuilder);
    TextProcessResult textProcessResult = textNodeProcessor.getTextProcessResult();
    // Output made only of markup or whitespace becomes an empty string, but any bookmarks already
    // collected stay in the result.
    if (noTextNodesToEmptyString && !hasReadableText) {
      textProcessResult.setHtml("");
    } else {
      String res = stringBuilder.toString();
      log.finest(res);
      textProcessResult.setHtml(res);
    }
    return textProcessResult;
  }

  /**
   * The checks run in order, so the first match wins. For example, hi gives span, p gives div, row
   * gives tr, table stays table, and an unknown foo gives span.
   */
  public static String teiTagToHtmlTag(String tag) {
    if ("row".equals(tag)) {
      tag = "tr";
    } else if ("cell".equals(tag)) {
      tag = "td";
    } else if ("ref".equals(tag)) {
      tag = "a";
    } else if (Util.oneOf(tag, SPANS)) {
      tag = "span";
    } else if (Util.oneOf(tag, DIVS)) {
      tag = "div";
    } else if (!Util.oneOf(tag, TAG_OK)) {
      tag = "span";
    }
    return tag;
  }

  static boolean isBlock(String tag) {
    return Util.oneOf(tag, BLOCK_TAGS);
  }

  /**
   * replaceEach does not rescan its replacements, so a<b & c becomes a&lt;b &amp; c with no double
   * escaping. Quotes are not escaped here.
   */
  static String escapeHtml(String str) {
    return StringUtils.replaceEach(str, new String[] { "&", "<", ">" }, new String[] { "&amp;", "&lt;", "&gt;" });
  }

  public boolean isTrim() {
    return trim;
  }

  public boolean isInsertTbody() {
    return insertTbody;
  }

  public boolean isNoTextNodesToEmptyString() {
    return noTextNodesToEmptyString;
  }

  /***** HELPER STATIC CLASS *****/
  static class TextNodeProcessor {
    private final static Logger log = Logger.getLogger(TextNodeProcessor.class.getName());

    private final boolean trim;
    private final boolean insertTbody;

    private TextProcessResult textProcessResult;

    /**
     * Counts the bookmarked heads across the whole walk and supplies the number used in each bkm
     * class.
     */
    private int currentPublicBkmId = 0;

    TextNodeProcessor(boolean trim, boolean insertTbody) { // package visibility
      this.trim = trim;
      this.insertTbody = insertTbody;
      textProcessResult = new TextProcessResult();
    }

    public TextProcessResult getTextProcessResult() {
      return textProcessResult;
    }

    /**
     * Appends the HTML for the node and its descendants to stringBuilder. Returns true if any text
     * node in that subtree is non-blank after trimming and escaping. parentTag is the parent's TEI
     * name.
     */
    boolean processNode(Node node, String parentTag, StringBuilder stringBuilder) {
      final short nodeType = node.getNodeType();
      boolean hasNotBlankText = false;
      if (nodeType == Node.TEXT_NODE) {
        String text = node.getNodeValue();
        // Trimming happens before escaping, and blankness is tested on the escaped text.
        if (trim) {
          text = StrUtil.trimToOneSpace(text);
        }
        text = escapeHtml(text);
        if (StringUtils.isNotBlank(text)) {
          hasNotBlankText = true;
        }
        stringBuilder.append(text);

      } else if (nodeType == Node.COMMENT_NODE) {
        log.finer("Skipping comment: " + StrUtil.cut(node.getNodeValue(), 20));
      }
      else { // not terminal
        String originalTag = node.getNodeName();
        String tag = originalTag;

        // Uses the parent's TEI name, so a head under div2 is bookmarked but a head under body is
        // not.
        boolean isHeadTagForBm = "head".equals(tag) && Util.oneOf(parentTag, TAG_DIVN);
        boolean needTbody = insertTbody && "table".equals(tag);

        // An empty space element produces no output at all, while a space element with any child
        // node, even whitespace, is still rendered.
        if (Util.oneOf(tag, SKIP_EMPTY) && node.getChildNodes().getLength() == 0) {
          return hasNotBlankText;
        }

        List<String> classes = new LinkedList<>();
        Map<String,String> htmlAttributes = new LinkedHashMap<>();
        String pageNumber = null;


        tag = teiTagToHtmlTag(tag);
        // For example, hi becomes a span with class hi, while table is unchanged and gets no class
        // from its tag.
        if (!tag.equals(originalTag)) {
          classes.add(originalTag); // Old tag is now a class for the default html tag
        }
        stringBuilder.append("<").append(tag);
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
          for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            String attrName = attribute.getNodeName();
            String attrVal = attribute.getNodeValue();
            if ("rendition".equals(attrName)) { // this is already a class
              String value = attribute.getNodeValue();
              // A rendition value without # aborts the whole conversion with an AssertionError.
              // Every # is then removed, so #bold becomes the class bold.
              if (!value.contains("#")) {
                throw new AssertionError(value);
              }
              value = value.replace("#", "");
              classes.add(value);
            } else { // Standard attribute of element (from XML)
              // xml:id="p5" produces id="p5", xml_id="p5" and, further down, the class id_p5.
              if ("xml:id".equals(attrName)) { // id
                htmlAttributes.put("id", attrVal);
                htmlAttributes.put("xml_id", attrVal);
              } else if ("pb".equals(originalTag) && "n".equals(attrName)) {
                pageNumber = attrVal;
                htmlAttributes.put("n", pageNumber); // original value
              } else if ("ref".equals(originalTag) && "target".equals(attrName)) {
                // This is link to another xml:id
                String href = attrVal;
                // A target of n12 becomes href="#n12", and the attribute also yields the class
                // target_n12.
                if (!href.startsWith("#")) {
                  href = "#" + href;
                }
                htmlAttributes.put("href", href);
              }
              // not rendition
              if (attrName.contains(":")) {
                attrName = attrName.split(":", 2)[1];
              }
              classes.add(attrName + "_" + attrVal);
            }
          } // of for
        } else {
          log.fine("Empty attribs:");
        }

        if (isHeadTagForBm) {
          // The counter is incremented first, so the first bookmarked head gets bkm1.
          currentPublicBkmId++;
          classes.add("bkm" + currentPublicBkmId);
        }
        if (classes.size() > 0) {
          // Classes keep the order renamed tag, attribute classes, bkm. class is put last, so it
          // follows any id, href or n attribute.
          htmlAttributes.put("class", StrUtil.join(" ", classes));
        }
        for (Map.Entry<String, String> entry : htmlAttributes.entrySet()) {
          stringBuilder.append(" ");
          stringBuilder.append(entry.getKey());
          stringBuilder.append("=\"");
          // Double quotes are escaped too, so a value cannot end the quoted attribute early.
          stringBuilder.append(escapeHtml(entry.getValue()).replace("\"", "&quot;"));
          stringBuilder.append("\"");
        }
        stringBuilder.append(">");
        if (needTbody) {
          stringBuilder.append("<").append(TBODY).append(">");
        }

        // A pb element shows its n value as visible text, for example -- 12 --, before its
        // children.
        if (pageNumber != null) {
          String pageNumberStr = "-- " + escapeHtml(pageNumber) + " --";
          stringBuilder.append(pageNumberStr);
        }

        // from and to enclose only the children's HTML, which for a head becomes the bookmark
        // title once Jsoup strips the tags.
        int from = stringBuilder.length();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
          Node item = childNodes.item(i);
          // Children receive the TEI name, not the mapped HTML name, so the TAG_DIVN check sees
          // div2 rather than div.
          hasNotBlankText |= processNode(item, originalTag, stringBuilder);
        }
        int to = stringBuilder.length();
        String insideHtml = stringBuilder.substring(from, to);
        if (isHeadTagForBm) {
          String headTxtWithoutTags = Jsoup.parse(insideHtml).text();
          textProcessResult.addBookmark(headTxtWithoutTags, currentPublicBkmId);
        }
        if (needTbody) {
          stringBuilder.append("</").append(TBODY).append(">");
        }
        stringBuilder.append("</").append(tag).append(">");
      }
      return hasNotBlankText;
    }
  }
}
