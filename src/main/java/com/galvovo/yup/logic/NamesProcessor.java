/*
 * Builds an in-memory map from each person's xml id to a YupPerson, either by parsing NAME.xml
 * under the archives root and replacing the stored names with it, or by loading the stored names
 * when that file is missing. process() or loadNamesFromDb() must run first: they fill the shared
 * static map and mark the ready-state checker ready, and every resolve method checks readiness
 * before reading the map. resolveName turns a reference such as "#id" into a display string built
 * from the person's names, pseudonyms, organizations or roles. The formatName overloads are shared
 * by import and display.
 */
package com.galvovo.yup.logic;

import com.calrarel.importer.Application;
import com.galvovo.yup.domain.YupPerson;
import com.galvovo.yup.util.ReadyStateChecker;
import com.galvovo.yup.util.StrUtil;
import com.galvovo.yup.util.Util;
import com.galvovo.yup.util.XMLUtil;
import com.galvovo.yup.util.XPathUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.xml.xpath.XPathExpression;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NamesProcessor {

  private static final Logger log = Logger.getLogger(NamesProcessor.class.getName());

  /**
   * These paths serve formatName(Node), which is applied to pseudonym addName elements. The
   * surname and plain forename paths match at any depth below the node, while the sorted forename
   * paths need a persName child that has lang='en' or no lang attribute.
   */
  public static final XPathExpression
      SURNAME_XPATH = XPathUtil.compile(".//surname/text()"),
      FORENAME1_XPATH = XPathUtil.compile("./persName[@lang='en' or not(@lang)]/forename[@sort='1']/text()"),
      FORENAME2_XPATH = XPathUtil.compile("./persName[@lang='en' or not(@lang)]/forename[@sort='2']/text()"),
      FORENAME_XPATH = XPathUtil.compile(".//forename/text()");

  /**
   * These paths read the fields of one person element. The English name paths accept a persName
   * with lang='en' or with no lang attribute, and the Russian ones need lang='ru'.
   */
  public static final XPathExpression
      XML_ID_XPATH = XPathUtil.compile("./@id"),
      SURNAME_X_PATH = XPathUtil.compile("./persName[@lang='en' or not(@lang)]/surname/text()"),
      FORENAME_1_XPATH = XPathUtil.compile("./persName[@lang='en' or not(@lang)]/forename/text()"),
      FORENAME_2_XPATH = XPathUtil.compile("./persName[@lang='en' or not(@lang)]/forename[@sort='2']/text()"),
      SURNAME_RU_XPATH = XPathUtil.compile("./persName[@lang='ru']/surname/text()"),
      FORENAME_RU_XPATH = XPathUtil.compile("./persName[@lang='ru']/forename[not(@sort)]/text()"),
      FORENAME_1_RU_XPATH = XPathUtil.compile("./persName[@lang='ru']/forename[@sort='1']/text()"),
      FORENAME_2_RU_XPATH = XPathUtil.compile("./persName[@lang='ru']/forename[@sort='2']/text()"),
      PSEUDONYMS_EN_XPATH = XPathUtil.compile("./persName[@lang='en' or not(@lang)]/addName[@type='pseudonym']"),
      PSEUDONYMS_RU_XPATH = XPathUtil.compile("./persName[@lang='ru']/addName[@type='pseudonym']"),
      SEX_XPATH = XPathUtil.compile("./sex/@value"),
      NATIONALITY_XPATH = XPathUtil.compile("./nationality/text()"),
      BIRTH_XPATH = XPathUtil.compile("./birth/@when"),
      DEATH_XPATH = XPathUtil.compile("./death/@when"),
      ORG_LIST_XPATH = XPathUtil.compile("./persName/orgName/text()"),
      ROLE_LIST_XPATH = XPathUtil.compile("./persName/roleName/text()");


  /**
   * The resolve methods call checkIsReady on this checker, and process and loadNamesFromDb call
   * informReady only after the map has been filled.
   */
  private static ReadyStateChecker readyStateChecker = new ReadyStateChecker(NamesProcessor.class.getSimpleName());

  /**
   * Maps the person's id attribute, without a leading '#', to the person. Each load replaces the
   * whole map, and it stays null until process or loadNamesFromDb has run.
   */
  private static Map<String, YupPerson> NAME_ID_TO_PERSON;


  /**
   * Whichever branch runs, the map is filled before informReady. When the file exists, the stored
   * names are removed before the freshly parsed map is saved.
   */
  public static void process() {

    File namesXml = new File(Application.getConf().getArchivesRoot(), "support/NAME.xml");
    if (namesXml.exists()) {
      log.info("Processing NAMEs from " + namesXml.getAbsolutePath() + "...");
      Document nameXml = XMLUtil.parse(namesXml);
      // Matches every person element under any listPerson element in the document.
      NAME_ID_TO_PERSON = processPeople(XPathUtil.nodeset(nameXml, XPathUtil.compile("//listPerson/person")));
      log.info("Loaded " + NAME_ID_TO_PERSON.size() + " names, saving to DB...");
      log.info("Removing old NAME.xml data from DB...");
      int removed = YupLogic.removeNames();
      log.info("Removed: " + removed + ". Now inserting new data...");
      YupLogic.saveNames(NAME_ID_TO_PERSON);
      log.info("Saved.");
    } else {
      log.warning("File " + namesXml.getAbsolutePath() + " doesn't exist, skip reimporting NAME.xml");
      loadNamesFromDb();
    }

    readyStateChecker.informReady();
  }


  /**
   * Rebuilds the map from the stored rows, keyed by xml id, so a later row with the same id
   * overwrites an earlier one. The shared map itself is returned, not a copy.
   */
  public static Map<String, YupPerson> loadNamesFromDb() {
    log.info("Loading NAMEs from DB...");
    List<YupPerson> names = YupLogic.getNamesListFromDb();
    NAME_ID_TO_PERSON = new HashMap<>();
    for (YupPerson yupPerson : names) {
      NAME_ID_TO_PERSON.put(yupPerson.getXmlId(), yupPerson);
    }
    log.info("Loaded: " + names.size());
    readyStateChecker.informReady();
    return NAME_ID_TO_PERSON;
  }

  /**
   * Each person gets a newly generated id and is keyed in the result by its xml id, so a duplicate
   * id keeps only the last element. A field with no XPath match gets whatever XPathUtil.string
   * returns for that case.
   */
  @SuppressWarnings("Duplicates")
  private static Map<String, YupPerson> processPeople(NodeList persons) {

    Map<String, YupPerson> result = new HashMap<>();

    for (int i = 0; i < persons.getLength(); i++) {

      log.fine("Processing person #" + i);

      // The XPath queries run against a deep copy, which cloneNode returns with no parent.
      Node person = persons.item(i).cloneNode(true);

      YupPerson yupPerson = new YupPerson();

      yupPerson.generateId();

      yupPerson.setXmlId(XPathUtil.string(person, XML_ID_XPATH));

      yupPerson.setSurnameEn(XPathUtil.string(person, SURNAME_X_PATH));
      yupPerson.setForename1En(XPathUtil.string(person, FORENAME_1_XPATH));
      yupPerson.setForename2En(XPathUtil.string(person, FORENAME_2_XPATH));

      yupPerson.setSurnameRu(XPathUtil.string(person, SURNAME_RU_XPATH));
      // A Russian forename without a sort attribute takes precedence, and the sort='1' forename is
      // used only when that one is empty.
      String forenameRu = XPathUtil.string(person, FORENAME_RU_XPATH);
      if (StrUtil.notEmpty(forenameRu)) {
        yupPerson.setForename1Ru(forenameRu);
      } else {
        yupPerson.setForename1Ru(XPathUtil.string(person, FORENAME_1_RU_XPATH));
      }
      yupPerson.setForename2Ru(XPathUtil.string(person, FORENAME_2_RU_XPATH));

      NodeList pseudonymsEn = XPathUtil.nodeset(person, PSEUDONYMS_EN_XPATH);
      // At most three pseudonyms per language are kept, each formatted with formatName(Node). They
      // are written in place into the array returned by the getter, at indices 0 to 2, so that
      // array must be long enough to hold them.
      for (int j = 0; j < pseudonymsEn.getLength() && j < 3; j++) {
        yupPerson.getPseudonymsEn()[j] = formatName(pseudonymsEn.item(j));
      }
      NodeList pseudonymsRu = XPathUtil.nodeset(person, PSEUDONYMS_RU_XPATH);
      for (int j = 0; j < pseudonymsRu.getLength() && j < 3; j++) {
        yupPerson.getPseudonymsRu()[j] = formatName(pseudonymsRu.item(j));
      }

      // The value is parsed only when it is non-empty, and a non-numeric value throws
      // NumberFormatException, which ends the whole import.
      String sex = XPathUtil.string(person, SEX_XPATH);
      if (!"".equals(sex)) {
        yupPerson.setSex(Integer.valueOf(sex));
      }

      yupPerson.setNationality(XPathUtil.string(person, NATIONALITY_XPATH));

      yupPerson.setBirthDate(XPathUtil.string(person, BIRTH_XPATH));
      yupPerson.setDeathDate(XPathUtil.string(person, DEATH_XPATH));

      // Organization names are sorted into comma-separated Russian and English snapshots by
      // Util.isRussianLanguage. For example, if the check holds only for B, then [A, B, C] gives
      // Eng "A, C" and Rus "B". A null or empty list sets both snapshots to "", never null.
      List<String> orgList = XPathUtil.stringList(person, ORG_LIST_XPATH);
      if (orgList != null && orgList.size() > 0) {
        StringBuilder sbEng = new StringBuilder();
        StringBuilder sbRus = new StringBuilder();
        boolean firstEng = true;
        boolean firstRus = true;
        for (String org : orgList) {
          if (Util.isRussianLanguage(org)) {
            if (!firstRus) {
              sbRus.append(", ");
            } else {
              firstRus = false;
            }
            sbRus.append(org);
          } else {
            if (!firstEng) {
              sbEng.append(", ");
            } else {
              firstEng = false;
            }
            sbEng.append(org);
          }
        }
        yupPerson.setOrganizationsSnapshotEng(sbEng.toString());
        yupPerson.setOrganizationsSnapshotRus(sbRus.toString());
      } else {
        yupPerson.setOrganizationsSnapshotEng("");
        yupPerson.setOrganizationsSnapshotRus("");
      }

      // Roles are split with the same rule as organizations.
      List<String> roleList = XPathUtil.stringList(person, ROLE_LIST_XPATH);
      if (roleList != null && roleList.size() > 0) {
        StringBuilder sbEng = new StringBuilder();
        StringBuilder sbRus = new StringBuilder();
        boolean firstEng = true;
        boolean firstRus = true;
        for (String role : roleList) {
          if (Util.isRussianLanguage(role)) {
            if (!firstRus) {
              sbRus.append(", ");
            } else {
              firstRus = false;
            }
            sbRus.append(role);
          } else {
            if (!firstEng) {
              sbEng.append(", ");
            } else {
              firstEng = false;
            }
            sbEng.append(role);
          }
        }
        yupPerson.setRolesSnapshotEng(sbEng.toString());
        yupPerson.setRolesSnapshotRus(sbRus.toString());
      } else {
        yupPerson.setRolesSnapshotEng("");
        yupPerson.setRolesSnapshotRus("");
      }

      result.put(yupPerson.getXmlId(), yupPerson);
    }

    return result;
  }


  /**
   * One leading '#' is stripped from each id. Ids that don't resolve are reported by resolvePerson
   * and skipped, so the result keeps input order but can be shorter than the input.
   */
  public static List<YupPerson> resolvePeople(Collection<String> personXmlIds) {
    readyStateChecker.checkIsReady();
    List<YupPerson> people = new LinkedList<>();
    for (String personXmlId : personXmlIds) {
      if (personXmlId.startsWith("#")) {
        personXmlId = personXmlId.substring(1);
      }
      YupPerson yupPerson = resolvePerson(personXmlId);
      if (yupPerson != null) {
        people.add(yupPerson);
      }
    }
    return people;
  }


  /**
   * A missing id is logged and passed to Application.error before the lookup, which then yields
   * null for it.
   */
  public static YupPerson resolvePerson(String personXmlId) {
    readyStateChecker.checkIsReady();
    if (!NAME_ID_TO_PERSON.containsKey(personXmlId)) {
      String msg = "NAME.xml ref " + personXmlId + " not resolved!";
      log.warning(msg);
      Application.error(msg);
    }
    return NAME_ID_TO_PERSON.get(personXmlId);
  }


  /**
   * Returns one string per input, in the same order. A null element makes resolveName throw.
   */
  public static List<String> resolveNames(List<String> namesList) {
    readyStateChecker.checkIsReady();
    List<String> res = new LinkedList<>();
    for (String name : namesList) {
      res.add(resolveName(name));
    }
    return res;
  }


  /**
   * When no person matches, the original name is returned with its '#' still in place. Otherwise
   * the order of preference is: the English name, then the Russian name, then the organization or
   * role snapshots, and finally the original name.
   */
  public static String resolveName(String name) {
    readyStateChecker.checkIsReady();
    if (name == null) {
      throw new NullPointerException("name");
    }

    String nameRef = name;

    if (nameRef.startsWith("#")) {
      nameRef = nameRef.substring(1);
    }

    YupPerson yupPerson = resolvePerson(nameRef);

    if (yupPerson == null) {
      return name;
    } else {
      // Order of preference: English organizations, then English roles, then Russian
      // organizations, then Russian roles.
      String orgRoleEn = StringUtils.defaultIfEmpty(yupPerson.getOrganizationsSnapshotEng(), yupPerson.getRolesSnapshotEng());
      String orgRoleRu = StringUtils.defaultIfEmpty(yupPerson.getOrganizationsSnapshotRus(), yupPerson.getRolesSnapshotRus());
      String orgRoleName = StringUtils.defaultIfEmpty(orgRoleEn, orgRoleRu);

      // Example: surname "Smith", forenames "John" and "Paul", and pseudonyms ["J.S.", empty] give
      // "Smith, John Paul (J.S.)". With no name parts, the pseudonym alone is used.
      String theNameEn = formatName(yupPerson.getSurnameEn(), yupPerson.getForename1En(), yupPerson.getForename1En(), yupPerson.getForename2En());
      String pseudoEn = formatPseudonym(yupPerson.getPseudonymsEn());
      if (StringUtils.isNotEmpty(theNameEn)) {
        if (StringUtils.isNotEmpty(pseudoEn)) {
          theNameEn += " (" + pseudoEn + ")";
        }
      } else {
        if (StringUtils.isNotEmpty(pseudoEn)) {
          theNameEn = pseudoEn;
        }
      }

      String theNameRu = formatName(yupPerson.getSurnameRu(), yupPerson.getForename1Ru(), yupPerson.getForename1Ru(), yupPerson.getForename2Ru());
      String pseudoRu = formatPseudonym(yupPerson.getPseudonymsRu());
      if (StringUtils.isNotEmpty(theNameRu)) {
        if (StringUtils.isNotEmpty(pseudoRu)) {
          theNameRu += " (" + pseudoRu + ")";
        }
      } else {
        if (StringUtils.isNotEmpty(pseudoRu)) {
          theNameRu = pseudoRu;
        }
      }

      String theName = StringUtils.defaultIfEmpty(theNameEn, theNameRu);

      String result = StringUtils.defaultIfEmpty(theName, orgRoleName);

      // This is reached only when the name, pseudonym, organization and role values are all empty.
      if (StringUtils.isEmpty(result)) {
        log.warning("Name not resolved: " + name);
        result = name;
      }

      return result;

    }
  }

  /**
   * Joins the first two pseudonyms with a space and ignores the third. It returns null whenever
   * the first is empty, even if the second is set, and it reads index 1 only when index 0 is
   * non-empty.
   */
  @Nullable
  private static String formatPseudonym(String[] pseudonyms) {
    if (StringUtils.isNotEmpty(pseudonyms[0])) {
      if (StringUtils.isNotEmpty(pseudonyms[1])) {
        return pseudonyms[0] + " " + pseudonyms[1];
      } else {
        return pseudonyms[0];
      }
    }
    return null;
  }


  /**
   * The forename found at any depth is passed as the fallback for when there is no sort='1'
   * forename.
   */
  public static String formatName(Node personNode) {
    String surname = XPathUtil.string(personNode, SURNAME_XPATH);
    String forename1 = XPathUtil.string(personNode, FORENAME1_XPATH);
    String forename2 = XPathUtil.string(personNode, FORENAME2_XPATH);
    String forename = XPathUtil.string(personNode, FORENAME_XPATH);

    return formatName(surname, forename, forename1, forename2);
  }


  /**
   * If forename1 is non-empty, the forename part is forename1 and forename2 joined by a space;
   * otherwise it is forename. The surname gets ", " only when the forename part is non-empty.
   * Examples: ("Ivanov", "Ivan", "", "") gives "Ivanov, Ivan", and ("Ivanov", "", "", "") gives
   * "Ivanov".
   */
  public static String formatName(String surname, String forename, String forename1, String forename2) {
    String fn = StrUtil.notEmpty(forename1) ? StrUtil.joinNoEmpty(" ", forename1, forename2) : forename;
    return (StrUtil.notEmpty(surname) ? surname + (StrUtil.notEmpty(fn) ? ", " : "") : "") + fn;
  }


}
