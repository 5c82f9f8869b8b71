/*
 * Mutable bean for one person. It holds names in English and Russian, up to three pseudonyms per
 * language, sex, nationality, birth and death dates as strings, and organization and role
 * snapshots in both languages. The integer id is either set directly or drawn by generateId from a
 * counter shared by all instances. xmlId is a separate text identifier.
 */
package com.galvovo.yup.domain;

public class YupPerson
{
	private int id;
	private String xmlId;
	private String surnameEn;
	private String forename1En;
	private String forename2En;
	private String surnameRu;
	private String forename1Ru;
	private String forename2Ru;
	/**
	 * Each pseudonym array has exactly three slots, initially null. The getters return the arrays
	 * themselves, so callers fill them by index, and an index of 3 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] pseudonymsEn = new String[3];
	private String[] pseudonymsRu = new String[3];
	/**
	 * Boxed so it can stay null when no sex is given.
	 */
	private Integer sex;
	private String nationality;
	private String birthDate;
	private String deathDate;
	private String organizationsSnapshotEng;
	private String organizationsSnapshotRus;
	private String rolesSnapshotEng;
	private String rolesSnapshotRus;

	/**
	 * Static, so one counter serves every YupPerson. It starts at 0 and is never reset, so the
	 * first generateId call anywhere yields 1.
	 */
	private static int lastGeneratedId = 0;
	public static final int SEX_ORGANIZATION_OR_ROLE = 9;

	public void generateId()
	{
		// Pre-increment: with the counter at 4, this person gets 5 and the counter becomes 5.
		this.id = ++lastGeneratedId;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Leaves the shared counter unchanged, so a later generateId does not skip ids assigned here.
	 */
	public void setId( int id )
	{
		this.id = id;
	}

	public String getXmlId()
	{
		return xmlId;
	}

	public void setXmlId( String xmlId )
	{
		this.xmlId = xmlId;
	}

	public String getSurnameEn()
	{
		return surnameEn;
	}

	public void setSurnameEn( String surnameEn )
	{
		this.surnameEn = surnameEn;
	}

	public String getForename1En()
	{
		return forename1En;
	}

	public void setForename1En( String forename1En )
	{
		this.forename1En = forename1En;
	}

	public String getForename2En()
	{
		return forename2En;
	}

	public void setForename2En( String forename2En )
	{
		this.forename2En = forename2En;
	}

	public String getSurnameRu()
	{
		return surnameRu;
	}

	public void setSurnameRu( String surnameRu )
	{
		this.surnameRu = surnameRu;
	}

	public String getForename1Ru()
	{
		return forename1Ru;
	}

	public void setForename1Ru( String forename1Ru )
	{
		this.forename1Ru = forename1Ru;
	}

	public String getForename2Ru()
	{
		return forename2Ru;
	}

	public void setForename2Ru( String forename2Ru )
	{
		this.forename2Ru = forename2Ru;
	}

	public String[] getPseudonymsEn()
	{
		return pseudonymsEn;
	}

	public String[] getPseudonymsRu()
	{
		return pseudonymsRu;
	}

	public Integer getSex()
	{
		return sex;
	}

	public void setSex( Integer sex )
	{
		this.sex = sex;
	}

	public String getNationality()
	{
		return nationality;
	}

	public void setNationality( String nationality )
	{
		this.nationality = nationality;
	}

	public String getBirthDate()
	{
		return birthDate;
	}

	public void setBirthDate( String birthDate )
	{
		this.birthDate = birthDate;
	}

	public String getDeathDate()
	{
		return deathDate;
	}

	public void setDeathDate( String deathDate )
	{
		this.deathDate = deathDate;
	}

	public String getRolesSnapshotRus()
	{
		return rolesSnapshotRus;
	}

	public void setRolesSnapshotRus( String rolesSnapshotRus )
	{
		this.rolesSnapshotRus = rolesSnapshotRus;
	}

	public String getOrganizationsSnapshotEng()
	{
		return organizationsSnapshotEng;
	}

	public void setOrganizationsSnapshotEng( String organizationsSnapshotEng )
	{
		this.organizationsSnapshotEng = organizationsSnapshotEng;
	}

	public String getOrganizationsSnapshotRus()
	{
		return organizationsSnapshotRus;
	}

	public void setOrganizationsSnapshotRus( String organizationsSnapshotRus )
	{
		this.organizationsSnapshotRus = organizationsSnapshotRus;
	}

	public String getRolesSnapshotEng()
	{
		return rolesSnapshotEng;
	}

	public void setRolesSnapshotEng( String rolesSnapshotEng )
	{
		this.rolesSnapshotEng = rolesSnapshotEng;
	}
}
