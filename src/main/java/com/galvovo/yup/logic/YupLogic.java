/*
 * Imports parsed archive documents into a site database and copies their images to the site images
 * folder. saveYupDocument is the entry point: it picks one node id and passes it through
 * insertNode and the private save methods, which write the node, archive fields, people links,
 * levels, subject tags, bookmarks and, last, image file records. Node and file ids come from
 * static counters that are seeded once from the database and then shared by all later calls. The
 * class also loads and stores the sda_person and aoc_volume tables, and configuration flags from
 * Application decide whether rows are written and images copied.
 */
package com.galvovo.yup.logic;

import com.calrarel.importer.Application;
import com.galvovo.yup.YupConstants;
import com.galvovo.yup.db.Db;
import com.galvovo.yup.db.DbException;
import com.galvovo.yup.domain.AOCVolume;
import com.galvovo.yup.domain.Bookmark;
import com.galvovo.yup.domain.DocumentPart;
import com.galvovo.yup.domain.RegistryItem;
import com.galvovo.yup.domain.SAMDLevel;
import com.galvovo.yup.domain.YupDocument;
import com.galvovo.yup.domain.YupDocumentType;
import com.galvovo.yup.domain.YupPerson;
import com.galvovo.yup.logic.arch_utils.AocUtils;
import com.galvovo.yup.logic.arch_utils.RgaspiUtils;
import com.galvovo.yup.logic.images_utils.ImageUtils;
import com.galvovo.yup.util.Result;
import com.galvovo.yup.util.StrUtil;
import com.galvovo.yup.util.Util;
import com.galvovo.yup.util.retryer.RetryTask;
import com.galvovo.yup.util.retryer.RetryUtils;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Inserting in Yup specific stuff.
 */
public class YupLogic {
	/**
	 * Util.addFileSuffix appends these to the source link and file name, which gives the thumbnail
	 * and preview entries that saveImgToDb records.
	 */
	public static final String THUMBNAIL_SUFFIX = ".thumbnail";
	public static final String PREVIEW_SUFFIX = ".preview";
	
	/**Simple struct*/
	private static class IntDate {
		/**
		 * Filled by getIntDate; each part stays null when the date string lacks it or does not
		 * match datePattern.
		 */
		private Integer y;
		private Integer m;
		private Integer d;
	}
	
	/**
	 * Accepts "YYYY", "YYYY-MM" or "YYYY-MM-DD" and nothing else: group 1 is the year, group 3 the
	 * month and group 5 the day. Groups 3 and 5 are null when absent, so "1937-05" gives "1937",
	 * "05", null.
	 */
	private static final Pattern datePattern = Pattern.compile("(\\d{4})(-(\\d{2})(-(\\d{2}))?)?");

	private static final Logger log = Logger.getLogger(YupLogic.class.getName());

	/**
	 * Next node id; -1 until first read from Db.
	 */
	private static int currentNextNodeId = -1;

	/**
	 * Next file id; -1 until first read from Db.
	 */
	private static int currentNextFileId = -1;

	/**
	 * Return next node id.
	 *
	 * @return
	 */
	public static int getNextNodeId() {
		// Seeded lazily from the larger max nid of node and archives_repository, so new ids
		// collide with neither table. If the maxes are 120 and 150, the first id is 151. After
		// seeding, ids come only from this counter and are not read from the database again.
		if (currentNextNodeId==-1) {
			currentNextNodeId = Math.max(Db.queryForInt("select max(nid) from node"), Db.queryForInt("select max(nid) from archives_repository"))+1;
		}
		// Post-increment returns the current id and moves the counter on for the next caller.
		return currentNextNodeId++;
	}

	/**
	 * Return next file id.
	 *
	 * @return
	 */
	public static int getNextFileId() {
		if (currentNextFileId==-1) {
			// Seeded once from max(fid) plus one; later calls only increment, as getNextNodeId
			// does.
			currentNextFileId = Db.queryForInt("select max(fid) from files")+1;
		}
		return currentNextFileId++;
	}

	/**
	 * @return persons.
	 */
	public static List<YupPerson> getNamesListFromDb() {
		List<YupPerson> persons = new LinkedList<YupPerson>();
		// try-with-resources closes the ResultSet on both the normal path and the exception path.
		try (ResultSet rs = Db.qry("SELECT * FROM sda_person")) {
			while (rs.next()) {
				
				YupPerson person = new YupPerson();
				
				person.setId(rs.getInt("id"));
				person.setXmlId(rs.getString("xml_id"));
				person.setSurnameEn(rs.getString("surname_en"));
				person.setForename1En(rs.getString("forename1_en"));
				person.setForename2En(rs.getString("forename2_en"));
				
				person.setSurnameRu(rs.getString("surname_ru"));
				person.setForename1Ru(rs.getString("forename1_ru"));
				person.setForename2Ru(rs.getString("forename2_ru"));
				
				// Pseudonyms are written into the arrays the getters return, so those arrays need
				// at least three slots.
				person.getPseudonymsEn()[0] = rs.getString("pseudonym1_en");
				person.getPseudonymsEn()[1] = rs.getString("pseudonym2_en");
				person.getPseudonymsEn()[2] = rs.getString("pseudonym3_en");

				person.getPseudonymsRu()[0] = rs.getString("pseudonym1_ru");
				person.getPseudonymsRu()[1] = rs.getString("pseudonym2_ru");
				person.getPseudonymsRu()[2] = rs.getString("pseudonym3_ru");
				
				person.setSex(rs.getInt("sex"));
				person.setNationality(rs.getString("nationality"));
				person.setBirthDate(rs.getString("birth_date"));
				person.setDeathDate(rs.getString("death_date"));
				
				person.setOrganizationsSnapshotEng(rs.getString("organizations_snapshot_en"));
				person.setOrganizationsSnapshotRus(rs.getString("organizations_snapshot_ru"));

				person.setRolesSnapshotEng(rs.getString("roles_snapshot_en"));
				person.setRolesSnapshotRus(rs.getString("roles_snapshot_ru"));
				
				persons.add(person);
				
			}
			return persons;
		} catch (SQLException e) {
			// SQLException is wrapped in the unchecked DbException, so callers need no throws
			// clause.
			throw new DbException(e);
		}
	}


	/**
	 * Remove persons.
	 */
	public static int removeNames() {
		// Deletes every sda_person row without batching and returns the int that Db.updateNoBatch
		// reports.
		return Db.updateNoBatch("delete from sda_person;");
	}
	
	/**
	 * Upload persons
	 * @param namesXML
	 */
	public static void saveNames(Map<String, YupPerson> namesXML) {
		// With doNotInsertToDb set nothing is written; map keys are ignored and only the values
		// are inserted, with each person's own id.
		if (!Application.getConf().isDoNotInsertToDb()) {
			for (YupPerson person : namesXML.values()) {
				String[] pseudo_en = person.getPseudonymsEn();
				String[] pseudo_ru = person.getPseudonymsRu();
				// The column list and the argument list below must stay in the same order; there
				// are 22 columns and 22 placeholders.
				Db.update(
					  "INSERT INTO sda_person ("
					  + "\n\tid,"
					  + "\n\txml_id,"
					  + "\n\tsurname_en,"
					  + "\n\tforename1_en,"
					  + "\n\tforename2_en,"
					  + "\n\tsurname_ru,"
					  + "\n\tforename1_ru,"
					  + "\n\tforename2_ru,"
					  + "\n\tpseudonym1_en,"
					  + "\n\tpseudonym2_en,"
					  + "\n\tpseudonym3_en,"
					  + "\n\tpseudonym1_ru,"
					  + "\n\tpseudonym2_ru,"
					  + "\n\tpseudonym3_ru,"
					  + "\n\tsex,"
					  + "\n\tnationality,"
					  + "\n\tbirth_date,"
					  + "\n\tdeath_date,"
					  + "\n\torganizations_snapshot_en,"
					  + "\n\torganizations_snapshot_ru,"
					  + "\n\troles_snapshot_en,"
					  + "\n\troles_snapshot_ru"
					  + "\n)"
					  + "\nVALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					  
					  person.getId(),
					  person.getXmlId(),
					  person.getSurnameEn(),
					  person.getForename1En(),
					  person.getForename2En(),
					  
					  person.getSurnameRu(),
					  person.getForename1Ru(),
					  person.getForename2Ru(),
					  
					  pseudo_en[0],
					  pseudo_en[1],
					  pseudo_en[2],
					  
					  pseudo_ru[0],
					  pseudo_ru[1],
					  pseudo_ru[2],
					  
					  person.getSex(),
					  person.getNationality(),
					  person.getBirthDate(),
					  person.getDeathDate(),
					  
					  person.getOrganizationsSnapshotEng(),
					  person.getOrganizationsSnapshotRus(),
					  
					  person.getRolesSnapshotEng(),
					  person.getRolesSnapshotRus()
				);
			}
		}
	}

	
	/**
	 * Insert volumes into table aoc_volume.
	 * @param volumes
	 */
	public static void updateAOCVolumes(Collection<AOCVolume> volumes) {
		for (AOCVolume v : volumes) {
			String xmlId = v.getXmlId();
			String title = v.getTitle();
			
			// Works as an upsert keyed on xml_id: an existing volume only has its title updated,
			// and a missing one is inserted.
			if (Db.exists("SELECT 1 FROM aoc_volume WHERE xml_id=?", xmlId)) {
				log.info("Volume "+xmlId+" exists, updating...");
				Db.update("UPDATE aoc_volume SET title=? WHERE xml_id=?", title, xmlId);
			} else {
				log.info("Inserting volume: "+xmlId);
				Db.update("INSERT INTO aoc_volume (xml_id, title) VALUES (?,?)", xmlId, title);
			}
		}

		// flush the statements executed above
		Db.flush();
	}

	/**
	 * @return all aoc volumes.
	 */
	public static List<AOCVolume> getAocVolumes() {
		List<AOCVolume> volumes = new LinkedList<AOCVolume>();
		
		
		try {
			// Closed in the finally block so that an exception during iteration still releases the
			// ResultSet.
			ResultSet rs = Db.qry("SELECT id, xml_id, title FROM aoc_volume");
			try {
				while (rs.next()) {
					volumes.add(new AOCVolume(
							rs.getInt("id"),
							rs.getString("xml_id"),
							rs.getString("title")
					));
				}
			} finally {
				if (rs!=null) rs.close();				
			}			
		} catch (SQLException e) {
			throw new DbException("getAocVolumes", e);
		}
		
		return volumes;
	}
	
	/**
	 * Creates node, inserting text and metainformation about new yup node.
	 * @param yupDocument
	 * @param regItem
	 */
	public static void saveYupDocument(YupDocument yupDocument, RegistryItem regItem) {
		// new registry items get a fresh node id
		if (regItem.isNew()) {
			// Only new registry items get a fresh id; an existing item's stored nid is used for
			// every row below.
			regItem.setNid(getNextNodeId());
		}
		
		// The node row, the revision row and every linked row below share this single id.
		int nextNodeId = regItem.getNid();
		String nodeTitle = yupDocument.getTitle();
		
		if (!Application.getConf().isDoNotInsertToDb()) {
			// insert into node
			insertNode(nextNodeId, "archive", nodeTitle, yupDocument.getTranslation(), Application.getConf().getInitialDocumentStatus());
			
			// people related to a node
			Collection<String> people = new HashSet<String>();
			// The HashSet merges a name listed both as author and as recipient into one
			// document_people row; names are cut to 255 characters.
			people.addAll(yupDocument.getAuthors());
			people.addAll(yupDocument.getRecipients());

			for (String s : people) {
				Db.update("insert into document_people (document_id,person) values (?,?)", nextNodeId, StrUtil.cut(s, 255));
			}
			
			saveArchiveRecord(nextNodeId, yupDocument);
			
			// insert into url alias
			saveUrlAlias(nextNodeId);
		
			// insert into sda_person_to_node
			saveNodePeopleLinks(nextNodeId, yupDocument.getAuthorXmlIds(), "a");
			// person_type is "a" for authors and "r" for recipients, which keeps the two kinds
			// apart for the same node.
			saveNodePeopleLinks(nextNodeId, yupDocument.getRecipientXmlIds(), "r");
			
			// insert fond|opis|delo
			saveDocLevels(nextNodeId, yupDocument, regItem);
			
			// mark subjects
			saveSubjectTagging(nextNodeId, yupDocument);
			
			// mark positions (bookmarks) for translation and transcription
			saveBookmarks(nextNodeId, yupDocument);
		}
		
		// Images are handled after all rows are written; with doNotInsertToDb set, processImages
		// is not called, so neither file rows nor copies are made.
		if (!Application.getConf().isDoNotInsertToDb())
			processImages(yupDocument, nextNodeId);
	}

	/**
	 * Marking positions for translation and transcription.
	 * @param nextNodeId
	 * @param yupDocument
	 */
	private static void saveBookmarks(int nextNodeId, YupDocument yupDocument) {
		// Translation and transcription bookmarks go to the same table and are told apart by the
		// DocumentPart id.
		saveBookmarks(nextNodeId, yupDocument.getTranslationBookmarks(), DocumentPart.TRANSLATION);
		saveBookmarks(nextNodeId, yupDocument.getTranscriptionBookmarks(), DocumentPart.TRANSCRIPTION);
	}

	/**
	 * Marking positions for translation or transcription.
	 * @param nextNodeId
	 * @param bookmarks
	 * @param documentPart
	 */
	private static void saveBookmarks(int nextNodeId, List<Bookmark> bookmarks, DocumentPart documentPart) {
		// A null list is skipped; an empty list inserts nothing.
		if (bookmarks!=null) {
			for (Bookmark bookmark : bookmarks) {
				log.info("Add: "+bookmark);
				
				// Title is cut with a warning to BOOKMARK_TEXT_MAX_LEN and positions are
				// serialized by YupUtils.preparePositions; the creator is the admin user, and
				// is_public and by_importer are both set to 1.
				Db.update(
					"INSERT INTO bookmarks ("
					+ "name,\n"
					+ "document_id,\n"
					+ "document_part,\n"
					+ "positions,\n"
					+ "creator_id,\n"
					+ "creation_date,\n"
					+ "is_public,"
					+      "by_importer"
					+ ")"
					
					+ "VALUES(?,?,?,?,?,?,?,?)",
					
					StrUtil.cutWarn(bookmark.getTitle(), YupConstants.BOOKMARK_TEXT_MAX_LEN, "bookmarks.name"),
					nextNodeId,
					documentPart.getId(),
					YupUtils.preparePositions(bookmark),
					YupConstants.ADMIN_USER_ID,
					new Date(),
					1,
					1);
			}
		}
	}

	/**
	 * Tagging this document by subjects.
	 * Each subject entry has the form "type: snapshot".
	 * @param nextNodeId
	 * @param yupDocument
	 */
	private static void saveSubjectTagging(int nextNodeId, YupDocument yupDocument) {
		List<String> subjectTagging = yupDocument.getSubjects();
		
		if (subjectTagging!=null && !subjectTagging.isEmpty()) {
			for (int i =0; i<subjectTagging.size(); i++) {
				String subjectTagEntry = subjectTagging.get(i);
				
				// Every entry must contain ": ", or index 1 throws ArrayIndexOutOfBoundsException.
				// "place: Moscow" gives type "place" and snapshot "Moscow"; any text after a
				// second ": " is dropped.
				String subjectTags[] = subjectTagEntry.split(": ");
				String subjectType = subjectTags[0];
				String subjectSnapshot = subjectTags[1];
				
				Db.update(
						"INSERT INTO node_to_subject ("
						+ "\n\tnode_id,"
						+ "\n\tsubject_type,"
						+ "\n\tsubject_snapshot"
						+ "\n) \nVALUES (?, ?, ?)",
						nextNodeId,
						subjectType,
						subjectSnapshot
				);
			}
		}		
	}


	/**
	 * Insert into table node_level, or aoc_level for AOC documents.
	 * @param nextNodeId
	 * @param yupDocument
	 * @param regItem
	 */
	private static void saveDocLevels(int nextNodeId, YupDocument yupDocument, RegistryItem regItem) {
		SAMDLevel level = yupDocument.getSamdLevel();

		// A SAMD level wins and yields a node_level row; without one, only AOC documents get an
		// aoc_level row, with the volume id taken from the registry item's XML name. Other types
		// get no level row.
		if (level!=null) {
			Db.update(
					"INSERT INTO node_level ("
					+ "\n\tnode_id,"
					+ "\n\tfond,"
					+ "\n\topis,"
					+ "\n\tdelo,"
					+ "\n\tdocument"
					+ "\n)"
					+ "\nVALUES (?, ?, ?, ?, ?)",
					nextNodeId,
					level.getF(),
					level.getOp(),
					level.getD(),
					level.getDoc()
			);
		} else {
			if (YupDocumentType.AOC==yupDocument.getType()) {
				Db.update(
						"INSERT INTO aoc_level ("
						+ "\n\tnode_id,"
						+ "\n\taoc_volume_id"
						+ "\n)"
						+ "\nVALUES (?, ?)",
						nextNodeId,
						AOCVolumesProcessor.resolveAOCVolumeId(regItem.getXmlName())
				);
			}
		}
	}


	/**
	 * Insert record into url_alias.
	 * @param nextNodeId
	 */
	private static void saveUrlAlias(int nextNodeId) {
		// Source and destination are both "node/<nid>", for example "node/151", with an empty
		// language.
		Db.update("insert into url_alias (src,dst,language) values(?,?,?)", "node/"+nextNodeId, "node/"+nextNodeId, "");
	}

	/**
	 * Insert into content_type_archive.
	 * @param yupDocument
	 */
	private static void saveArchiveRecord(int nextNodeId, YupDocument yupDocument) {
		// if created is empty, start date is used
		String _created_tmp = (yupDocument.getDateCreated()!=null) ? yupDocument.getDateCreated() : (yupDocument.getDateStart()!=null) ? yupDocument.getDateStart() : null;
		// When the created and start dates are both null, _created_tmp is null and getIntDate
		// returns an IntDate whose parts are all null.
		IntDate created = getIntDate(_created_tmp);
		IntDate date_end = getIntDate(yupDocument.getDateEnd());
		
		// 35 columns match 35 arguments. field_date gets the import time, while field_date_value
		// keeps the document's date string and the y/m/d columns hold its parsed parts. getLevel()
		// and getImgs() must be non-null here, and the language is "ru" only when
		// YupUtils.isRussian holds.
		Db.update(
			"insert into content_type_archive ("
			+ "vid,"
			+ "nid,"
			+ "field_transcription_value,"
			+ "field_description_value,"
			+ "field_status_value,"
			+ "field_edited_by_value,"
			+      "field_translated_by_value,"
			+      "field_foreword_by_value,"
			+      "field_volume_value,"
			+      "field_chapter_value,"
			+      "field_collection_value,"
			+ "field_subject_value,"
			+ "field_date,"
			+ "field_autors_value,"
			+ "field_recipient_value,"
			+ "field_doc_id_value,"
			+ "field_views_count,"
			+ "average_avg_rating,"
			+ "avg_ratings_count,"
			+ "field_date_value,"
			+ "field_date_y,"
			+ "field_date_m,"
			+ "field_date_d,"
			+ "field_date_end_value,"
			+ "field_date_end_y,"
			+ "field_date_end_m,"
			+ "field_date_end_d,"
			+ "field_language_value,"
			+ "field_level_value,"
			+ "field_repos_value,"
			+ "field_geography_value,"
			+ "field_translation_pages_value,"
			+ "field_transcription_pages_value,"
			+ "field_images_count_value,"
			+ "field_bibl_value"
			+ ")"
			+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",

			nextNodeId, nextNodeId, yupDocument.getTranscription(), yupDocument.getSummary(), "Received",
			null, null, null, null,
			null, null, StrUtil.join("\n", yupDocument.getSubjects()),
			new Date(), (yupDocument.getAuthors()!=null) ? StrUtil.join("\n", yupDocument.getAuthors()) : "", (yupDocument.getRecipients()!=null) ? StrUtil.join("\n", yupDocument.getRecipients()) : "", yupDocument.getId(),
			0, 0, 0, _created_tmp, 
			created.y, created.m, created.d,
			yupDocument.getDateEnd(),
			date_end.y, date_end.m, date_end.d,
			YupUtils.isRussian(yupDocument) ? "ru" : "en", yupDocument.getLevel().getLevelCode(),
			yupDocument.getRepos(), StrUtil.join("\n", yupDocument.getGeography()),
			yupDocument.getTranslationPagesNumber(),
			yupDocument.getTranscriptionPagesNumber(),
			yupDocument.getImgs().size(), 
			yupDocument.getBibl()
		);
	}
	
	/**
	 * Insert into sda_person_to_node.
	 * @param nodeId
	 * @param persons
	 * @param peopleType
	 */
	private static void saveNodePeopleLinks(int nodeId, List<String> persons, String peopleType) {
		// Only entries that start with "#" are looked up, with the "#" stripped, so "#p12"
		// resolves "p12". Unprefixed entries and unresolved ids are skipped without a row or a log
		// message.
		if (persons!=null && persons.size()>0) {
			for (String a : persons) {
				if (a.startsWith("#")) {
					YupPerson person = NamesProcessor.resolvePerson(a.substring(1));
					if (person!=null) {
						Db.update(
							"INSERT INTO sda_person_to_node ("
							+ "\n\tperson_id,"
							+ "\n\tnode_id,"
							+ "\n\tperson_type"
							+ "\n)"
							+ "\nVALUES (?, ?, ?)",
							person.getId(),
							nodeId,
							peopleType
						);
					}
				}			
			}
		}
	}

	/**
	 * Never returns null. "1937-05-09" gives 1937, 5, 9, with leading zeros lost in the Integer
	 * parse; "May 1937" fails the match and leaves all three parts null.
	 */
	private static IntDate getIntDate(String s) {
		IntDate tmps = new IntDate();
		if (s!=null && !"".equals(s)) {
			Matcher m = datePattern.matcher(s);
			if (m.matches()) {
				String tmp = m.group(1); // year
				if (tmp!=null && !"".equals(tmp)) {
					tmps.y = new Integer(tmp);
				}

				tmp = m.group(3); // month
				if (tmp!=null && !"".equals(tmp)) {
					tmps.m = new Integer(tmp);
				}

				tmp = m.group(5); // day
				if (tmp!=null && !"".equals(tmp)) {
					tmps.d = new Integer(tmp);
				}
			}
		}
		return tmps;
	}


	/**
	 * Insert into node and node_revisions tables.
	 */
	private static void insertNode(int newNodeId, String nodeType, String nodeTitle, String nodeBody, int status) {
		// One timestamp serves created, changed and the revision timestamp, so both rows agree.
		long now = Util.nowUnixTimestamp();
		
		String nodeTitleCut = StrUtil.cutWarn(nodeTitle, 255, "node.title");

		// vid equals nid, so each node has exactly one revision, which is inserted just below.
		Db.update("insert into node (nid, vid, type, language, title, uid, status, created, changed, comment, promote, moderate, sticky, tnid, translate)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				newNodeId, newNodeId, nodeType, "", nodeTitleCut, YupConstants.ADMIN_USER_ID, status, now, now, 0, 0, 0, 0, 0, 0);

		// A null body is stored as an empty string; the teaser is the body cut to 100 characters.
		Db.update("insert into node_revisions (nid,vid,uid,title,body,teaser,log,timestamp,format)"
				+ " values (?,?,?,?,?,?,?,?,?)", newNodeId, newNodeId, YupConstants.ADMIN_USER_ID, nodeTitleCut,
				StringUtils.defaultString(nodeBody,""), StrUtil.cut(nodeBody, 100), "", now, 2);
	}

	/**
	 * Copying imgs.
	 * @param yupDocument
	 * @param nid
	 */
	private static void processImages(final YupDocument yupDocument, final int nid) {

		// A null or empty image list skips both copying and file rows.
		if (yupDocument.getImgs()!=null && yupDocument.getImgs().size()>0) {
			log.info("Creating imgs...");


			for (final String imgLnk : yupDocument.getImgs()) {
				// Checked before each image; once stopping is flagged, the remaining images get
				// neither a copy nor rows.
				if (Application.getState().isStopping())
					break;

				try {
					// Only an exception thrown from perform reaches RetryUtils; an error Result is
					// logged and reported inside perform without being thrown.
					RetryUtils.performWithRetrying(5, new RetryTask() {
							@Override public void perform() throws Exception {
								Result r = copyImgFile(imgLnk, yupDocument.getType());
								if (r.isError()) {
									String msg = r.getMessage();
									log.warning(msg);
									Application.error(msg);
								}
							}
						});
				} catch (Exception e) {
					String msg = "Unable to copy img: "+imgLnk;
					log.log(Level.SEVERE, msg, e);
					Application.error(msg);
				}

				// Rows are written even when copying failed or was skipped, so the files table
				// lists the image either way.
				saveImgToDb(imgLnk, yupDocument, nid);
			}
		}
	}


	/**
	 * Storing information about img file into Db
	 */
	private static void saveImgToDb(String imgLnk, YupDocument yupDocument, int nid) {
		if (Application.getConf().isDoNotInsertToDb())	return;
		
			// Three fids are taken in turn for the original, the thumbnail and the preview; with
			// the counter at 40 they are 40, 41 and 42, and only 40 is linked to the node in
			// upload.
			int nextFileId = getNextFileId();
			File imgFile = new File(imgLnk);
			String imgFileName = imgFile.getName();
			
			YupDocumentType type = yupDocument.getType();
			
			insertImageFile(nextFileId, imgLnk, imgFileName, type, "_original");
			
			// thumbnail record
			insertImageFile(
					getNextFileId(),
					Util.addFileSuffix(imgLnk, THUMBNAIL_SUFFIX),
					Util.addFileSuffix(imgFileName, THUMBNAIL_SUFFIX),
					type,
					"thumbnail"
			);
			
			// preview record
			insertImageFile(
					getNextFileId(),
					Util.addFileSuffix(imgLnk, PREVIEW_SUFFIX),
					Util.addFileSuffix(imgFileName, PREVIEW_SUFFIX),
					type,
					"preview"
			);
			
			// add connection between node and image
			Db.update("insert into upload (fid,nid,vid,description,list,weight) values (?,?,?,?,?,?)",
				nextFileId, nid, nid, imgFileName, 1, 0
			);
	}
	

	/**
	 * Storing information about img file into Db
	 */
	private static void insertImageFile(int fid, String imgLnk, String imgFileName, YupDocumentType type,
			String imgSizeType) {
		// The size falls back to 0 when the resolver returns null; thumbnail and preview links
		// carry their suffix before being resolved.
		File imgFile = getFromImgFile(imgLnk, type);
		
		long imgSize = (imgFile!=null) ? Util.fileSize(imgFile) : 0;
		
		// filepath is the relative site path with forward slashes, and the MIME type is derived
		// from the file name.
		Db.update("insert into files (fid,uid,filename,filepath,filemime,filesize,status,timestamp)"
				+ " values (?,?,?,?,?,?,?,?)",
				fid,
				YupConstants.ADMIN_USER_ID,
				imgFileName,
				Util.toLinuxPathSeparator(getToImgFileRel(imgLnk, type)),
				Util.getMimeType(imgFileName),
				imgSize, 1, Util.nowUnixTimestamp());
	}
	

	/**
	 * Copies the source image file to the site images folder, unless copying is disabled by configuration.
	 */
	private static Result copyImgFile(String imgLnk, YupDocumentType type)
			throws FileSystemException {
		// With copying disabled the method returns success at once, before any VFS lookup.
		if (Application.getConf().isDoNotCopyImgs())
			return Result.sucess();

		// real image file
		final File f = getFromImgFile(imgLnk, type);

		FileObject to = getToImgFile(imgLnk, type);

		// An existing destination is never overwritten, so re-running an import skips images that
		// were already copied.
		final boolean exists = to.exists();

		if (!exists) {
			log.info("Copying "+imgLnk+"..." + (Application.getConf().isDoNotCopyImgs() ? " [NO]" : ""));

			if (Application.getConf().isDoNotCopyImgs()) {
				String msg = "Dest. img yet doesn't exist: "+to.getURL();
				return Result.error(msg);
			}


			// The destination folder is created when missing, which happens before the source
			// check below.
			FileObject destDir = to.getParent();
			if (!destDir.exists()) {
				log.info("Creating dir: "+destDir.getURL());

				destDir.createFolder();
			}

			// A missing source is returned as an error Result rather than thrown, so the retry
			// loop does not repeat it.
			if (f==null || !f.exists()) {
				String msg = "Source img doesn't exist: "+(f!=null ? f.getPath() : imgLnk);
				return Result.error(msg);
			}

			// The source is resolved through VfsConnector, and AllFileSelector copies that whole
			// file object onto the destination.
			to.copyFrom(
				VfsConnector.resolveFile(f.getAbsolutePath()),
				new AllFileSelector()
			);
		} else {
			log.info("Already copied: "+imgLnk+" -> "+to.getURL());
		}
		return Result.sucess();
	}
	
	/**
	 * Absolute destination under the configured site images folder; the name comes from
	 * resultingImgLink and is then passed through fixToImgName.
	 */
	private static FileObject getToImgFile(String imgLnk, YupDocumentType type) throws FileSystemException {
		return VfsConnector.resolveFile(
			Application.getConf().getSiteImgsFolder()+File.separator+
					ImageUtils.fixToImgName(
						ImageUtils.resultingImgLink(
							imgLnk, type
						)
					)
		);
	}

/**
 * Builds the same name as getToImgFile under the relative folder constant, so the stored filepath
 * matches where the copy lands.
 */
private static String getToImgFileRel(String imgLnk, YupDocumentType type)
			{
		return new File(YupConstants.SITE_IMGS_FOLDER_REL,
			ImageUtils.fixToImgName(
				ImageUtils.resultingImgLink(
					imgLnk, type
				)
			)
		).getPath();
	}


	/**
	 * Resolve source image file by img link from xml.
	 * @param imgLnk img link ( XML attribute img {@link TeiElements#IMG})
	 * @param type
	 * @return
	 */
	@Nullable private static File getFromImgFile(String imgLnk, YupDocumentType type) {
		// A null type throws NullPointerException naming "type"; the configured resolver may
		// return null, which callers check.
		if (type==null) throw new NullPointerException("type");

		return Application.getConf().getImageResolver().resolveImage(imgLnk, type);
	}


	/**
	 * RGASPI is tested before AOC, so a name that matches both is RGASPI; a name that matches
	 * neither throws IllegalArgumentException.
	 */
	public static YupDocumentType getDocumentType(String xmlFileName) {
		if (xmlFileName==null) throw new NullPointerException("xmlFileName");

		if (RgaspiUtils.isRgaspiArchiveFile(xmlFileName)) {
			return YupDocumentType.RGASPI;
		} else if (AocUtils.isAocVolOrDoc(xmlFileName)) {
			return YupDocumentType.AOC;
		}
		throw new IllegalArgumentException("Unable to determine document type for xml file:"+xmlFileName);
	}
}
