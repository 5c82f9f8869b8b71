/*
 * Mutable bean holding one document's metadata and text. It covers title, summary, type, level,
 * language and repository, authors and recipients, dates kept as strings, translation and
 * transcription text with bookmarks and page counts, and lists of images, places and subjects.
 * Most fields start null and are set through setters. The imgs, geography and subjects lists start
 * empty and have only getters, so callers fill them by adding to the returned list. toString
 * prints one field per line and shortens both texts with StrUtil.cut.
 */
package com.galvovo.yup.domain;

import com.galvovo.yup.util.StrUtil;

import java.util.LinkedList;
import java.util.List;

public class YupDocument
{
	private String id;
	private String title;
	private String bibl;
	private String summary;
	private YupDocumentType type;
	private YupDocumentLevel level;
	private String lang;
	private String repos;
	private String translation;
	private String transcription;
	/**
	 * Both bookmark lists stay null until their setters are called. Nothing here creates them.
	 */
	private List<Bookmark> translationBookmarks;
	private List<Bookmark> transcriptionBookmarks;
	/**
	 * Page counts are primitives and read 0 until set.
	 */
	private int translationPagesNumber;
	private int transcriptionPagesNumber;
	/**
	 * Authors are held in three separate lists: plain strings, YupPerson objects and XML ids. The
	 * class keeps no link between them, and setting one leaves the others unchanged. The recipient
	 * lists below work the same way.
	 */
	private List<String> authors;
	private List<String> recipients;
	private List<YupPerson> yupAuthors;
	private List<YupPerson> yupRecipients;
	private List<String> authorXmlIds;
	private List<String> recipientXmlIds;
	/**
	 * The three dates are kept as given, with no parsing or checks in this class.
	 */
	private String dateCreated;
	private String dateStart;
	private String dateEnd;
	/**
	 * Only these three lists are created with the object. Their getters hand out the live list, so
	 * additions through them change this document.
	 */
	private List<String> imgs = new LinkedList<>();
	private List<String> geography = new LinkedList<>();
	private List<String> subjects = new LinkedList<>();
	/**
	 * Stays null until setSamdLevel is called.
	 */
	private SAMDLevel samdLevel;

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public String getBibl()
	{
		return bibl;
	}

	public void setBibl( String bibl )
	{
		this.bibl = bibl;
	}

	public YupDocumentType getType()
	{
		return type;
	}

	public void setType( YupDocumentType type )
	{
		this.type = type;
	}

	public YupDocumentLevel getLevel()
	{
		return level;
	}

	public void setLevel( YupDocumentLevel level )
	{
		this.level = level;
	}

	public String getLang()
	{
		return lang;
	}

	public void setLang( String lang )
	{
		this.lang = lang;
	}

	public String getRepos()
	{
		return repos;
	}

	public void setRepos( String repos )
	{
		this.repos = repos;
	}

	public List<String> getAuthors()
	{
		return authors;
	}

	public void setAuthors( List<String> authors )
	{
		this.authors = authors;
	}

	public List<YupPerson> getYupRecipients()
	{
		return yupRecipients;
	}

	public void setYupRecipients( List<YupPerson> yupRecipients )
	{
		this.yupRecipients = yupRecipients;
	}

	public List<YupPerson> getYupAuthors()
	{
		return yupAuthors;
	}

	public void setYupAuthors( List<YupPerson> yupAuthors )
	{
		this.yupAuthors = yupAuthors;
	}

	public List<String> getAuthorXmlIds()
	{
		return authorXmlIds;
	}

	public void setAuthorXmlIds( List<String> authorXmlIds )
	{
		this.authorXmlIds = authorXmlIds;
	}

	public List<String> getRecipientXmlIds()
	{
		return recipientXmlIds;
	}

	public void setRecipientXmlIds( List<String> recipientXmlIds )
	{
		this.recipientXmlIds = recipientXmlIds;
	}

	public List<String> getRecipients()
	{
		return recipients;
	}

	public void setRecipients( List<String> recipients )
	{
		this.recipients = recipients;
	}

	public String getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated( String dateCreated )
	{
		this.dateCreated = dateCreated;
	}

	public String getDateStart()
	{
		return dateStart;
	}

	public void setDateStart( String dateStart )
	{
		this.dateStart = dateStart;
	}

	public String getDateEnd()
	{
		return dateEnd;
	}

	public void setDateEnd( String dateEnd )
	{
		this.dateEnd = dateEnd;
	}

	/**
	 * Returns the internal list itself. With no setter, the list object is never replaced.
	 */
	public List<String> getImgs()
	{
		return imgs;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary( String summary )
	{
		this.summary = summary;
	}

	public String getTranslation()
	{
		return translation;
	}

	public void setTranslation( String translation )
	{
		this.translation = translation;
	}

	public String getTranscription()
	{
		return transcription;
	}

	public void setTranscription( String transcription )
	{
		this.transcription = transcription;
	}

	public int getTranslationPagesNumber()
	{
		return translationPagesNumber;
	}

	public void setTranslationPagesNumber( int translationPagesNumber )
	{
		this.translationPagesNumber = translationPagesNumber;
	}

	public int getTranscriptionPagesNumber()
	{
		return transcriptionPagesNumber;
	}

	public void setTranscriptionPagesNumber( int transcriptionPagesNumber )
	{
		this.transcriptionPagesNumber = transcriptionPagesNumber;
	}

	public List<String> getGeography()
	{
		return geography;
	}

	public List<String> getSubjects()
	{
		return subjects;
	}

	public SAMDLevel getSamdLevel()
	{
		return samdLevel;
	}

	public void setSamdLevel( SAMDLevel samdLevel )
	{
		this.samdLevel = samdLevel;
	}

	public List<Bookmark> getTranslationBookmarks()
	{
		return translationBookmarks;
	}

	public void setTranslationBookmarks( List<Bookmark> translationBookmarks )
	{
		this.translationBookmarks = translationBookmarks;
	}

	public List<Bookmark> getTranscriptionBookmarks()
	{
		return transcriptionBookmarks;
	}

	public void setTranscriptionBookmarks( List<Bookmark> transcriptionBookmarks )
	{
		this.transcriptionBookmarks = transcriptionBookmarks;
	}

	@Override
	public String toString()
	{
		// Not printed: bibl, both bookmark lists, the YupPerson and XML-id lists, and samdLevel.
		// Subjects appear under the label subjectTagging. Translation and transcription are passed
		// through StrUtil.cut with a limit of 100.
		return "YupDocument{" +
			"id='" + id + "'\n" +
			", title='" + title + "'\n" +
			", type=" + type + "\n" +
			", summary='" + summary + "'\n" +
			", subjectTagging=" + subjects + "\n" +
			", level=" + level + "\n" +
			", lang='" + lang + "'\n" +
			", repos='" + repos + "'\n" +
			", authors=" + authors + "\n" +
			", recipients=" + recipients + "\n" +
			", dateCreated='" + dateCreated + "'\n" +
			", dateStart='" + dateStart + "'\n" +
			", dateEnd='" + dateEnd + "'\n" +
			", geography=" + geography + "\n" +
			", imgs=" + imgs + "\n" +
			", translation='" + StrUtil.cut( translation, 100 ) + "'\n" +
			", transcription='" + StrUtil.cut( transcription, 100) + "'\n" +
			", translationPageCount=" + translationPagesNumber + "\n" +
			", transcriptionPageCount=" + transcriptionPagesNumber + "\n" +
			'}';
	}
}
