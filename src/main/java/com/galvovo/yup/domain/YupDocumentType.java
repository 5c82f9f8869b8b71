/*
 * Two document types, RGASPI and AOC, with no data attached.
 */
package com.galvovo.yup.domain;

public enum YupDocumentType
{
	RGASPI,
	AOC
}
