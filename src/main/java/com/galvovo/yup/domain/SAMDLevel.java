/*
 * Holds up to four nested identifiers: fond and opis as Integers, delo and doc as text. Each
 * shorter constructor passes null for the trailing parts, so new SAMDLevel(5, 2) has fond 5, opis
 * 2 and null delo and doc.
 */
package com.galvovo.yup.domain;

public class SAMDLevel
{
	private Integer fond;
	private Integer opis;
	private String delo;
	private String doc;

	public SAMDLevel()
	{
		this( null );
	}

	public SAMDLevel( Integer fond )
	{
		this( fond, null );
	}

	public SAMDLevel( Integer fond, Integer opis )
	{
		this( fond, opis, null );
	}

	public SAMDLevel( Integer fond, Integer opis, String delo )
	{
		this( fond, opis, delo, null );
	}

	/**
	 * Every other constructor chains down to this one, which assigns all four fields through the
	 * setters.
	 */
	public SAMDLevel( Integer fond, Integer opis, String delo, String doc )
	{
		setF( fond );
		setOp( opis );
		setD( delo );
		setDoc( doc );
	}

	public Integer getF()
	{
		return fond;
	}

	public void setF( Integer fond )
	{
		this.fond = fond;
	}

	public Integer getOp()
	{
		return opis;
	}

	public void setOp( Integer opis )
	{
		this.opis = opis;
	}

	public String getD()
	{
		return delo;
	}

	public void setD( String delo )
	{
		this.delo = delo;
	}

	public String getDoc()
	{
		return doc;
	}

	public void setDoc( String doc )
	{
		this.doc = doc;
	}

	@Override
	public String toString()
	{
		// Labels are F, op and d rather than the field names. Only doc is printed in quotes.
		return "SAMDLevel{" +
			"F=" + fond +
			", op=" + opis +
			", d=" + delo +
			", doc='" + doc + '\'' +
			'}';
	}
}
