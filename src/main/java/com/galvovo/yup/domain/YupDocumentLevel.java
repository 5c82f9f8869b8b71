/*
 * Six levels, each carrying a short lowercase code returned by getLevelCode. For example,
 * RGASPI_DELO gives "rgaspi_delo".
 */
package com.galvovo.yup.domain;

public enum YupDocumentLevel
{
	AOC_VOLUME( "aoc_vol" ),
	AOC_DOCUMENT( "aoc_doc" ),
	RGASPI_FOND( "rgaspi_fond" ),
	RGASPI_OPIS( "rgaspi_opis" ),
	RGASPI_DELO( "rgaspi_delo" ),
	RGASPI_DOCUMENT( "rgaspi_doc" );

	private String levelCode;

	YupDocumentLevel( String levelCode )
	{
		this.levelCode = levelCode;
	}

	public String getLevelCode()
	{
		return levelCode;
	}
}
