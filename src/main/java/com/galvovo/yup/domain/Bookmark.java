/*
 * Pairs a title with an int id, both fixed at construction; toString renders them as
 * Bookmark{title='…', id=…}.
 */
package com.galvovo.yup.domain;

public class Bookmark
{
	private String title;
	private int id;

	public Bookmark( String title, int id )
	{
		this.title = title;
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public int getId()
	{
		return id;
	}

	@Override
	public String toString()
	{
		return "Bookmark{" +
			"title='" + title + '\'' +
			", id=" + id +
			'}';
	}
}
