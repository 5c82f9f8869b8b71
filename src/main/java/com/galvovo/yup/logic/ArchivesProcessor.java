/*
 * Imports the TEI XML files of one archive folder into the application's store and keeps a
 * registry entry for each file. processArchive walks the folder and passes each .xml file to
 * processXmlCheckRegistry, which finds or creates a registry item by file name. processXml then
 * builds a YupDocument with yupDocumentFromXmlFile, stamps the registry item with file metadata,
 * and hands both to YupLogic.saveYupDocument. yupDocumentFromXmlFile evaluates the static
 * precompiled XPath expressions against the parsed DOM. The document type, taken from the file
 * name, decides how the level and the authors are filled.
 */
package com.galvovo.yup.logic;

import static com.galvovo.yup.logic.YupUtils.fixDateStringFormat;
import static com.galvovo.yup.util.XPathUtil.compile;

import com.calrarel.importer.Application;
import com.galvovo.yup.domain.RegistryItem;
import com.galvovo.yup.domain.YupDocument;
import com.galvovo.yup.domain.YupDocumentLevel;
import com.galvovo.yup.domain.YupDocumentType;
import com.galvovo.yup.logic.arch_utils.AocUtils;
import com.galvovo.yup.logic.arch_utils.RgaspiUtils;
import com.galvovo.yup.logic.text_processor.TextProcessResult;
import com.galvovo.yup.logic.text_processor.YupTextProcessor;
import com.galvovo.yup.util.Util;
import com.galvovo.yup.util.XMLUtil;
import com.galvovo.yup.util.XPathUtil;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArchivesProcessor {

    private static final Logger log = Logger.getLogger(ArchivesProcessor.class.getName());

    /**
     * Compiled once when the class loads and shared by every call; expressions beginning with "./"
     * or ".//" are evaluated against a single node rather than the whole document.
     */
    public static final XPathExpression IDNO_XPATH = compile("//idno/text()");
    public static final XPathExpression TITLE_XPATH = compile("//teiHeader/fileDesc/titleStmt/title/text()");
    public static final XPathExpression BIBL_XPATH = compile("//teiHeader/fileDesc/sourceDesc/biblFull/titleStmt/title/text()");
    public static final XPathExpression SUMMARY_XPATH = compile("//bibl/note[@type='summary']");
    public static final XPathExpression TEXT_XPATH = compile("//text");
    /**
     * Values of a text element's type attribute that processText uses to route its content;
     * "trans" is also used when the attribute is absent.
     */
    public static final String TYPE_TRANSCRIPTION = "transc";
    public static final String TYPE_TRANSLATION = "trans";
    /**
     * Counts the pb elements under one text node; it is evaluated per text element, so translation
     * and transcription get separate page counts.
     */
    public static final XPathExpression PAGES_COUNT_XPATH = compile("count(.//pb)");
    public static final XPathExpression LEVEL_XPATH = compile("//bibl/rs[@type='level']/text()");
    public static final XPathExpression LANG_XPATH = compile("//bibl/lang/text()");
    public static final XPathExpression REPOS_XPATH = compile("//msIdentifier/repository/text()");
    public static final XPathExpression REPOS_XPATH_REF = compile("//msIdentifier/repository/@ref");
    public static final XPathExpression AUTHORS__COPY_OF_XPATH = compile("//teiHeader/fileDesc/titleStmt/author/@copyOf");
    public static final XPathExpression AUTHORS_XPATH = compile("//teiHeader/fileDesc/titleStmt/author/text()");
    public static final XPathExpression AUTHORS_CORRESP_XPATH = compile("//teiHeader/fileDesc/titleStmt/author/@corresp");
    public static final XPathExpression RECIP_XPATH = compile("//sourceDesc/bibl/name[@type='recip']/text()");
    public static final XPathExpression RECIP__COPY_OF_XPATH = compile("//sourceDesc/listPerson/person[@role='recip']/@copyOf");
    public static final XPathExpression RECIP_CORRESP_XPATH = compile("//sourceDesc/bibl/name[@type='recip']/@corresp");
    public static final XPathExpression DATE_CREATION_WHEN_XPATH = compile("//publicationStmt/date[@type='creation']/@when");
    public static final XPathExpression DATE_CREATION_TO_XPATH = compile("//publicationStmt/date[@type='creation']/@to");
    public static final XPathExpression DATE_START_XPATH = compile("//publicationStmt/date[@type='start']/text()");
    public static final XPathExpression DATE_END_XPATH = compile("//publicationStmt/date[@type='end']/text()");
    public static final XPathExpression DATE_CREATION_XPATH = compile("//publicationStmt/date[@type='creation']/text()");
    public static final XPathExpression SUBJECT_TAGS_XPATH = compile("//bibl/interp");
    public static final XPathExpression SUBJECT_TAGS_TAG_XPATH = compile("./@type");
    public static final XPathExpression SUBJECT_TAGS_VALUE_XPATH = compile("./text()");
    /**
     * Picks interp elements whose type is the literal 'notusingthis'; SUBJECT_TAGS_XPATH matches
     * every interp, so these values also show up among the subjects.
     */
    public static final XPathExpression GEOGRAPHY_TAGS_XPATH = compile("//bibl/interp[@type='notusingthis']/text()");

    /**
     * Two sources of image references: ptr targets and figure facs attributes; processImages
     * appends both.
     */
    public static final XPathExpression IMGS_XPATH = compile("//text//ptr/@target");
    public static final XPathExpression IMGS_AOC_XPATH = compile("//text//figure/@facs");

    //AOC EDITORS XPATHS
    public static final XPathExpression EDITORS_XPATH = compile("//fileDesc/titleStmt/editor/persName");
    public static final XPathExpression EDITOR_SURNAME_XPATH = compile("./surname/text()");
    public static final XPathExpression EDITOR_FORENAME_XPATH = compile("./forename/text()");
    /**
     * The sorted forename variants are passed, together with the plain forename, to
     * NamesProcessor.formatName for each editor.
     */
    public static final XPathExpression EDITOR_FORENAME1_XPATH = compile("./forename[@sort='1']/text()");
    public static final XPathExpression EDITOR_FORENAME2_XPATH = compile("./forename[@sort='2']/text()");

    /**
     * Only regular files ending in ".xml" are counted. The stop flag is checked before each such
     * file, so a stop request leaves the pending file untouched. The count is compared with ==
     * after each increment, so a limit of 0 or below never matches and every file is processed;
     * with a limit of 3 and 5 xml files, it returns 3 after the third.
     */
    public long processArchive(String archiveName, long maxProcessItems) {
        File archiveFolder = new File(Application.getConf().getArchivesRoot(), archiveName);

        long processed = 0;
        for (File f : archiveFolder.listFiles()) {
            if (f.isFile() && f.getPath().endsWith(".xml")) {
                log.info("Processing: " + f.getPath());

                if (Application.getState().isStopping()) {
                    return processed; // stop importing when a stop was requested
                }

                processXmlCheckRegistry(f);
                processed++;

                if (processed == maxProcessItems) {
                    return processed;
                }
            }
        }
        return processed;
    }

    /**
     * Registry entries are matched by file name only. processXml fills the item before updateItem
     * or addItem is called, so the registry receives the refreshed values.
     */
    void processXmlCheckRegistry(File xml) {
        RegistryItem doc = Registry.findDoc(xml.getName());
        if (doc != null) { // item updated
            processXml(xml, doc);
            Registry.updateItem(doc);
        } else {
            RegistryItem newItem = new RegistryItem();
            processXml(xml, newItem);
            Registry.addItem(newItem);
        }
    }

    /**
     * The document is built before the registry item is filled, and the save step receives both.
     */
    private void processXml(File xml, RegistryItem registryItem) {
        YupDocument yupDocument = yupDocumentFromXmlFile(xml);
        log.info(yupDocument.toString());

        fillRegistryItem(xml, registryItem);

        YupLogic.saveYupDocument(yupDocument, registryItem);
    }

    /**
     * The type comes from the file name, not from the XML, and it controls the level and author
     * branches below.
     */
    public static YupDocument yupDocumentFromXmlFile(File xml) {
        Document document = XMLUtil.parse(xml);

        YupDocument yupDocument = new YupDocument();
        yupDocument.setId(XPathUtil.string(document, IDNO_XPATH));
        yupDocument.setTitle(XPathUtil.string(document, TITLE_XPATH));
        yupDocument.setBibl(XPathUtil.string(document, BIBL_XPATH));
        yupDocument.setType(YupLogic.getDocumentType(xml.getName()));



        // RGASPI documents take their level from the rs level text and also get a samd level from
        // the file name; every other type gets its level from AocUtils, working on the file.
        if (yupDocument.getType() == YupDocumentType.RGASPI) {
            yupDocument.setLevel(RgaspiUtils.levelForRgaspiByLevelStr(XPathUtil.string(document, LEVEL_XPATH)));
            yupDocument.setSamdLevel(RgaspiUtils.samdLevelByRgaspiFilename(xml.getName()));
        } else {
            yupDocument.setLevel(AocUtils.levelForAocByXmlFile(xml));
        }
        yupDocument.setLang(XPathUtil.string(document, LANG_XPATH));
        yupDocument.setRepos(getReposName(document));
        processText(yupDocument, document);
        // The summary XPath selects the note element itself, so its string value covers all nested
        // text; it is trimmed before it is stored.
        yupDocument.setSummary(XPathUtil.string(document, SUMMARY_XPATH).trim());

        // Raw author and recipient references are kept as XML ids and resolved twice: once into
        // people and once into display names.
        List<String> authorsList = getAuthorsList(document);
        List<String> recipientsList = getRecipientList(document);

        yupDocument.setAuthorXmlIds(authorsList);
        yupDocument.setRecipientXmlIds(recipientsList);
        yupDocument.setYupAuthors(NamesProcessor.resolvePeople(authorsList));
        yupDocument.setYupRecipients(NamesProcessor.resolvePeople(recipientsList));

        // AOC volume-level documents list their editors as authors instead of the resolved author
        // names; the AOC level is computed a second time here from the file.
        if (yupDocument.getType() == YupDocumentType.AOC && AocUtils.levelForAocByXmlFile(xml).equals(YupDocumentLevel.AOC_VOLUME)) {
            yupDocument.setAuthors(getAuthorsListVol(document));
        } else {
            yupDocument.setAuthors(NamesProcessor.resolveNames(authorsList));
        }
        yupDocument.setRecipients(NamesProcessor.resolveNames(recipientsList));

        processDates(yupDocument, document);
        processSubjectTagging(yupDocument, document);
        // Geography values are appended to the list the document already holds.
        yupDocument.getGeography().addAll(XPathUtil.stringList(document, GEOGRAPHY_TAGS_XPATH));
        processImages(yupDocument, document);
        return yupDocument;
    }

    /**
     * Appends to the document's existing image list, with ptr targets first and then figure facs
     * values.
     */
    private static void processImages(YupDocument yupDocument, Document document) {
        List<String> imgs = yupDocument.getImgs();
        imgs.addAll(XPathUtil.stringList(document, IMGS_XPATH));
        imgs.addAll(XPathUtil.stringList(document, IMGS_AOC_XPATH));
    }

    /**
     * Records the file name, the current time, the file size and a SHA-1 hash of the file
     * contents.
     */
    private void fillRegistryItem(File xml, RegistryItem registryItem) {
        registryItem.setXmlName(xml.getName());
        registryItem.setDateUpdated(new Date());
        registryItem.setFileSize(Util.fileSize(xml));
        registryItem.setHash(Util.sha1(xml));
    }

    /**
     * Uses the repository's ref attribute, not its text, and strips one leading '#', so "#rgaspi"
     * becomes "rgaspi"; a value without '#' is returned unchanged.
     */
    private static String getReposName(Document document) {
        String ref = XPathUtil.string(document, REPOS_XPATH_REF);
        if (ref != null && ref.startsWith("#")) {
            ref = ref.substring(1);
        }
        return ref;
    }

    /**
     * Each text element is converted to HTML and routed by its type: a missing type counts as
     * translation, "transc" goes to the transcription, and any other value is ignored. If two text
     * elements share a type, the later one overwrites the earlier one.
     */
    private static void processText(YupDocument yupDocument, Document document) {
        NodeList nodeList = XPathUtil.nodeset(document, TEXT_XPATH);

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node textNode = nodeList.item(i);
            if (textNode != null) {
                TextProcessResult preparedText = processText(textNode);
                int pagesCount = Integer.valueOf(XPathUtil.string(textNode, PAGES_COUNT_XPATH));
                Node typeNode = textNode.getAttributes().getNamedItem("type");
                String type = typeNode != null ? typeNode.getNodeValue() : TYPE_TRANSLATION; // set translation bu default
                if (TYPE_TRANSLATION.equals(type)) {
                    yupDocument.setTranslation(preparedText.getHtml());
                    yupDocument.setTranslationBookmarks(preparedText.getBookmarks());
                    yupDocument.setTranslationPagesNumber(pagesCount);
                } else if (TYPE_TRANSCRIPTION.equals(type)) {
                    yupDocument.setTranscription(preparedText.getHtml());
                    yupDocument.setTranscriptionBookmarks(preparedText.getBookmarks());
                    yupDocument.setTranscriptionPagesNumber(pagesCount);
                }
            }
        }
    }

    /**
     * Each interp becomes one "type: value" string; for example type "topic" with text "labour"
     * yields "topic: labour". Entries are appended with no de-duplication.
     */
    private static void processSubjectTagging(YupDocument yupDocument, Document document) {
        NodeList nodeList = XPathUtil.nodeset(document, SUBJECT_TAGS_XPATH);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            String SUBJECT_TYPE = XPathUtil.string(node, SUBJECT_TAGS_TAG_XPATH);
            String SUBJECT_VALUE = XPathUtil.string(node, SUBJECT_TAGS_VALUE_XPATH);
            String SUBJECT_TOTAL = SUBJECT_TYPE + ": " + SUBJECT_VALUE;

            yupDocument.getSubjects().add(SUBJECT_TOTAL);
        }
    }

    /**
     * All three dates go through fixDateStringFormat; the creation date uses the fallback chain in
     * getCreationDate.
     */
    private static void processDates(YupDocument yupDocument, Document document) {
        yupDocument.setDateCreated(fixDateStringFormat(getCreationDate(document)));
        yupDocument.setDateStart(fixDateStringFormat(XPathUtil.string(document, DATE_START_XPATH)));
        yupDocument.setDateEnd(fixDateStringFormat(XPathUtil.string(document, DATE_END_XPATH)));
    }

    /**
     * Throws NullPointerException with the message "body" on a null node; the loop in the other
     * processText already skips null items.
     */
    private static TextProcessResult processText(Node textNode) {
        if (textNode == null) throw new NullPointerException("body");

        return YupTextProcessor.getDefault().teiTextToHtml(textNode);
    }

    /**
     * Recipients are collected in a fixed order: name text, then listPerson copyOf, then name
     * corresp. Duplicates are kept.
     */
    private static List<String> getRecipientList(Document document) {
        List<String> recipList = new LinkedList<>();
        recipList.addAll(XPathUtil.stringList(document, RECIP_XPATH));
        recipList.addAll(XPathUtil.stringList(document, RECIP__COPY_OF_XPATH));
        recipList.addAll(XPathUtil.stringList(document, RECIP_CORRESP_XPATH));
        return recipList;
    }

    /**
     * Authors are collected in a fixed order: copyOf, then author text, then corresp; duplicates
     * are kept.
     */
    private static List<String> getAuthorsList(Document document) {
        List<String> authorsList = new LinkedList<>();
        authorsList.addAll(XPathUtil.stringList(document, AUTHORS__COPY_OF_XPATH));
        authorsList.addAll(XPathUtil.stringList(document, AUTHORS_XPATH));
        authorsList.addAll(XPathUtil.stringList(document, AUTHORS_CORRESP_XPATH));
        return authorsList;
    }

    /**
     * Produces one formatted name for each editor persName, in document order.
     */
    private static List<String> getAuthorsListVol(Document document) {
        List<String> authorsList = new LinkedList<>();

        NodeList editors = XPathUtil.nodeset(document, EDITORS_XPATH);
        for (int i = 0; i < editors.getLength(); i++) {
            Node editor = editors.item(i);

            String surname = XPathUtil.string(editor, EDITOR_SURNAME_XPATH);
            String forename = XPathUtil.string(editor, EDITOR_FORENAME_XPATH);
            String forename1 = XPathUtil.string(editor, EDITOR_FORENAME1_XPATH);
            String forename2 = XPathUtil.string(editor, EDITOR_FORENAME2_XPATH);

            String author = NamesProcessor.formatName(surname, forename, forename1, forename2);

            authorsList.add(author);
        }
        return authorsList;
    }

    private static String getCreationDate(Document document) {
        String date = XPathUtil.string(document, DATE_CREATION_WHEN_XPATH);
        if ("".equals(date)) {
            date = XPathUtil.string(document, DATE_CREATION_TO_XPATH);
        }
        if ("".equals(date)) {
            date = XPathUtil.string(document, DATE_CREATION_XPATH);
        }
        return date;
    }
}
