/*
 * Static holder of a single JDBC connection and its Batcher. initConnection must run before any
 * other call, because every other method uses these fields, and closeConnection clears both. Reads
 * use plain or prepared statements on that connection. Updates either run at once (updateNoBatch)
 * or go through the Batcher (update), whose queued rows reach the database only when a batch fills
 * or flush is called. SQL failures are rethrown wrapped in DbException.
 */
package com.galvovo.yup.db;

import com.galvovo.yup.util.conf.Conf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Helper for executing queries
 */

public class Db
{
	private static final Logger log = Logger.getLogger( Db.class.getName() );

	//////////////////////////////////

	private static Connection connection;
	private static Batcher batcher;

	///////////////////////////////////////////////

	public static void initConnection( Conf conf )
	{
		// Closing first lets initConnection be called again to reconnect. The old batcher is
		// dropped along with the connection, and closeConnection does not flush it, so rows still
		// queued in it are never sent.
		closeConnection();
		log.info( "Intitializing DB..." );

		String url = conf.getProp( "db.url" );
		String user = conf.getProp( "db.user" );
		String password = conf.getProp( "db.password" );

		loadDatabaseDriver();

		try
		{
			log.info(
				String.format( "Establishing database connection on %s (username: %s, using password: %s)", url, user, StringUtils.isEmpty( password ) ? "NO" : "YES" ) );
			connection = DriverManager.getConnection( url, user, password );
			log.info( "Database connection established successfully!" );
		}
		catch( SQLException e )
		{
			throw new DbException( "Can't init DB", e );
		}

		// The configured batch size becomes the limit of every Batch. A negative value makes
		// update() execute each row immediately.
		batcher = new Batcher( connection, conf.getIntProp( "db.batchSize" ) );

		// Runs a query to check the new connection and logs the server version. Both the statement
		// and its result set are closed by try-with-resources.
		try( Statement st = newSmt(); ResultSet resultSet = st.executeQuery( "SELECT version() v" ) )
		{
			resultSet.next();
			log.info( "MySQL version: " + resultSet.getString( "v" ) );
		}
		catch( SQLException e )
		{
			throw new DbException( e );
		}
	}

	public static void closeConnection()
	{
		if( connection != null )
		{
			try
			{
				log.info( "closing database connection" );
				connection.close();
			}
			catch( SQLException e )
			{
				log.warning( "couldn't close database connection" );
			}
			// Both fields are cleared even if close failed, so any later call needs a new
			// initConnection.
			connection = null;
			batcher = null;
		}
	}

	private static void loadDatabaseDriver()
	{
		try
		{
			Class.forName( "com.mysql.jdbc.Driver" );
		}
		catch( ClassNotFoundException e )
		{
			throw new DbException( "Can't load MySql driver!", e );
		}
	}

	///////////////////////////////////////////////

	public static Statement newSmt()
	{
		try
		{
			return connection.createStatement();
		}
		catch( SQLException e )
		{
			throw new DbException( "Can't create statement", e );
		}
	}

	private static PreparedStatement newPreparedSmt( String qry )
	{
		try
		{
			return connection.prepareStatement( qry );
		}
		catch( SQLException e )
		{
			throw new DbException( "Can't create statement", e );
		}
	}

	/**
	 * Reads column 1 of the first row, since qryNext has already advanced to it. On an empty
	 * result getInt throws, and that is rethrown as DbException.
	 */
	public static int queryForInt( String query )
	{
		try( ResultSet resultSet = qryNext( query ) )
		{
			return resultSet.getInt( 1 );
		}
		catch( SQLException e )
		{
			throw new DbException( "resultSet.getInt", e );
		}
	}

	/**
	 * Returns true when the query yields at least one row. The values bind to placeholders in
	 * order.
	 */
	public static boolean exists( String qry, Object... values )
	{
		try( PreparedStatement ps = prepareSmtWithParams( qry, values ); ResultSet resultSet = ps.executeQuery() )
		{
			return resultSet.next();
		}
		catch( SQLException e )
		{
			throw new DbException( "exists", e );
		}
	}

	public static int updateNoBatch( String query )
	{
		return updateNoBatch( query, new Object[0] );
	}

	/**
	 * Runs immediately on a new prepared statement that is closed afterwards, bypassing any batch,
	 * and returns the driver's affected-row count.
	 */
	public static int updateNoBatch( String query, Object... values )
	{
		try( PreparedStatement ps = prepareSmtWithParams( query, values ) )
		{
			return ps.executeUpdate();
		}
		catch( SQLException e )
		{
			throw new DbException( "updateNoBatch: " + showQueryAndValues( query, values ), e );
		}
	}

	private static PreparedStatement prepareSmtWithParams( String query, Object[] values ) throws SQLException
	{
		PreparedStatement ps = newPreparedSmt( query );
		// Values bind in order to placeholders starting at 1. For example, values {"a", 5} set
		// parameter 1 to "a" and parameter 2 to 5.
		for( int i = 0; i < values.length; i++ )
		{
			Object value = values[i];

			ps.setObject( i + 1, value );
		}
		return ps;
	}

	public static int update( String query )
	{
		return update( query, new Object[0] );
	}

	public static int update( String query, Object... values )
	{
		return update( query, values, null );
	}

	/**
	 * The prepared statement is shared by every call with the same query text. Parameters are
	 * overwritten on it and then queued or executed by the Batch. The result is -1 in both modes,
	 * because the row count is not known. When given, types supplies one java.sql.Types code per
	 * value.
	 */
	public static int update( String query, Object[] values, int[] types )
	{
		if( values == null )
		{
			throw new NullPointerException( "values" );
		}
		if( types != null && ( values.length != types.length ) )
		{
			throw new IllegalArgumentException( "values.length != types.length" );
		}


		Batch batch = batcher.batchForQuery( query );

		for( int i = 0; i < values.length; i++ )
		{
			Object value = values[i];

			try
			{
				if( types != null )
				{
					int type = types[i];
					batch.smt().setObject( i + 1, value, type );
				}
				else
				{
					batch.smt().setObject( i + 1, value );
				}
			}
			catch( SQLException e )
			{
				throw new DbException( "preparedStatement.setObject", e );
			}
		}

		try
		{
			batch.exec();
		}
		catch( DbException ex )
		{
			log.warning( "Problem executing update:" + showQueryAndValues( query, values ) );
			log.warning( "Note, this is not accurate in batch mode!" );
			throw ex;
		}

		return -1;
	}

	///////////////////////////////////////////////

	private static String showQueryAndValues( String query, Object[] values )
	{
		// Arrays.asList prints each bound value in order; a null value shows as "null".
		return "\n\nQuery:\n\n" + query + "\n\nValues:\n\n" + Arrays.asList( values );
	}

	/**
	 * Advances to the first row before returning. The caller must close the result set, which also
	 * closes its statement.
	 */
	private static ResultSet qryNext( String query ) throws SQLException
	{
		ResultSet rs = newSmt().executeQuery( query );
		rs.getStatement().closeOnCompletion(); // closing the result set closes its statement
		rs.next();
		return rs;
	}

	/**
	 * Returns the result set before its first row. Closing it also closes the statement created
	 * here.
	 */
	public static ResultSet qry( String query )
	{
		ResultSet rs;
		try
		{
			//noinspection JDBCPrepareStatementWithNonConstantString
			rs = Db.newSmt().executeQuery( query );
			rs.getStatement().closeOnCompletion(); // closing the result set closes its statement
		}
		catch( SQLException e )
		{
			throw new DbException( e );
		}
		return rs;
	}


	/**
	 * Sends every update still queued in any batch. Until then, rows from update() may not be in
	 * the database.
	 */
	public static void flush()
	{
		batcher.flush();
	}
}
