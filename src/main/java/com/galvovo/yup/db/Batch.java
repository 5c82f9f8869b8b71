/*
 * Wraps one prepared statement and either runs each update at once or queues it with addBatch,
 * sending the queue with executeBatch when the count of queued rows reaches the limit. A negative
 * limit selects immediate mode. The counter goes back to zero after each executeBatch. Callers
 * bind parameters through smt() before each exec().
 */
package com.galvovo.yup.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

public class Batch
{
	private static final Logger log = Logger.getLogger( Batch.class.getName() );

	///////////////////////////////////////////////

	private PreparedStatement preparedStatement;
	private int maxInBatch;
	/**
	 * Counts rows queued since the last executeBatch. It stays 0 in immediate mode.
	 */
	private int addedRecords;

	private Batch( PreparedStatement pStm, int maxInBatch )
	{
		preparedStatement = pStm;
		this.maxInBatch = maxInBatch;
		addedRecords = 0;
	}

	public static Batch newBatch( PreparedStatement pStm, int maxInBatch )
	{
		return new Batch( pStm, maxInBatch );
	}

	///////////////////////////////////////////////

	public void exec()
	{
		// a negative batch size means every update is executed immediately
		if( maxInBatch < 0 )
		{
			try
			{
				preparedStatement.executeUpdate();
			}
			catch( SQLException e )
			{
				throw new DbException( "preparedStatement.executeUpdate", e );
			}
		}
		else
		{
			try
			{
				preparedStatement.addBatch();
			}
			catch( SQLException e )
			{
				throw new DbException( "preparedStatement.addBatch", e );
			}
			addedRecords++;

			// With a limit of 3, the third exec raises the count to 3 and sends the batch. A limit
			// of 0 sends after every row, because the count is already 1 here.
			if( addedRecords >= maxInBatch )
			{
				batch();
			}
		}
	}

	public PreparedStatement smt()
	{
		return preparedStatement;
	}

	public int getAddedRecords()
	{
		return addedRecords;
	}

	public void batch()
	{
		log.fine( "Performing batch..." );
		try
		{
			preparedStatement.executeBatch();
		}
		catch( SQLException e )
		{
			throw new DbException( "preparedStatement.executeBatch", e );
		}
		addedRecords = 0;
	}
}
