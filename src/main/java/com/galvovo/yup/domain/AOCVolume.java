/*
 * Holds a volume's id, which may be null, plus its XML id and title, all fixed at construction.
 */
package com.galvovo.yup.domain;

public class AOCVolume
{
	private Integer id;
	private String xmlId;
	private String title;

	public AOCVolume( Integer id, String xmlId, String title )
	{
		this.id = id;
		this.xmlId = xmlId;
		this.title = title;
	}

	public Integer getId()
	{
		return id;
	}

	public String getXmlId()
	{
		return xmlId;
	}

	public String getTitle()
	{
		return title;
	}
}
