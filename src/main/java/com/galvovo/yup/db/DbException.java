/*
 * Unchecked exception for database failures, carrying an optional message and the cause.
 */
package com.galvovo.yup.db;

public class DbException extends RuntimeException
{
	public DbException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public DbException( Throwable cause )
	{
		super( cause );
	}
}
