/*
 * Keeps one Batch per distinct SQL text on a shared connection and prepares the statement the
 * first time that text is seen. Repeated updates with the same text therefore go into the same
 * batch. flush sends whatever each batch still holds.
 */
package com.galvovo.yup.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

////////////////////////////////////////////////////////

public class Batcher
{
	private static final Logger log = Logger.getLogger( Batcher.class.getName() );

	///////////////////////////////////////////////

	private Connection connection;
	private int maxInBatch;

	/**
	 * Keys are the exact query strings, so texts that differ only in spacing or case each get
	 * their own statement and batch.
	 */
	private Map< String, Batch > qryToBatch;

	//////////////////////////////

	public Batcher( Connection connection, int maxInBatch )
	{
		qryToBatch = new HashMap<>();
		this.connection = connection;
		this.maxInBatch = maxInBatch;
	}

	public Batch batchForQuery( String qry )
	{
		if( !qryToBatch.containsKey( qry ) )
		{
			try
			{
				// Every Batch made here gets the same limit that was given to the constructor.
				qryToBatch.put( qry, Batch.newBatch( connection.prepareStatement( qry ), maxInBatch ) );
			}
			catch( SQLException e )
			{
				throw new DbException( e );
			}
		}

		return qryToBatch.get( qry );
	}

	public void flush()
	{
		for( Batch batch : qryToBatch.values() )
		{
			log.info( "Flushing: " + batch.getAddedRecords() + " records for a batch..." );
			batch.batch();
		}
	}
}
