package com.galvovo.yup.domain;

/**
 * Each constant carries an explicit id, so stored values do not depend on declaration order.
 */
public enum DocumentPart
{
	TRANSLATION( 0 ),
	TRANSCRIPTION( 1 ),
	IMAGE( 2 );

	private int id;

	private DocumentPart( int id )
	{
		this.id = id;
	}

	/**
	 * @return numeric id of the document part
	 */
	public int getId()
	{
		return id;
	}
}
