/*
 * Mutable record for one XML file: its name, a hash, its size, the update date and a numeric id
 * nid. An nid of 0 marks an item that has no id assigned yet, and isNew reports exactly that.
 */
package com.galvovo.yup.domain;

import java.util.Date;

public class RegistryItem
{
	private String xmlName;
	private String hash;
	private long fileSize;
	private Date dateUpdated;
	/**
	 * Defaults to 0, so an item built with the no-argument constructor counts as new until setNid
	 * is called.
	 */
	private int nid = 0;

	///////////////////////////////////////////////

	public RegistryItem()
	{
	}

	/**
	 * fileSize arrives as int here but is stored as long. setFileSize accepts the full long range.
	 */
	public RegistryItem( String xmlName, String hash, int fileSize, Date dateUpdated, int nid )
	{
		this.xmlName = xmlName;
		this.hash = hash;
		this.fileSize = fileSize;
		this.dateUpdated = dateUpdated;
		this.nid = nid;
	}

	///////////////////////////////////////////////

	public boolean isNew()
	{
		// Only 0 counts as new. For example, an item built with nid 7 is not new.
		return nid == 0;
	}

	///////////////////////////////////////////////

	public String getXmlName()
	{
		return xmlName;
	}

	public void setXmlName( String xmlName )
	{
		this.xmlName = xmlName;
	}

	public String getHash()
	{
		return hash;
	}

	public void setHash( String hash )
	{
		this.hash = hash;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize( long fileSize )
	{
		this.fileSize = fileSize;
	}

	public Date getDateUpdated()
	{
		return dateUpdated;
	}

	public void setDateUpdated( Date dateUpdated )
	{
		this.dateUpdated = dateUpdated;
	}

	public int getNid()
	{
		return nid;
	}

	public void setNid( int nid )
	{
		this.nid = nid;
	}

	@Override
	public String toString()
	{
		return "RegistryItem{" +
			"xmlName='" + xmlName + '\'' +
			", hash='" + hash + '\'' +
			", fileSize=" + fileSize +
			", dateUpdated=" + dateUpdated +
			", nid=" + nid +
			'}';
	}
}
