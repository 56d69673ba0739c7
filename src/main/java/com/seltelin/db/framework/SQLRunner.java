package com.seltelin.db.framework;

import com.seltelin.db.ConnectionPool;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs SQL statements on connections from the ConnectionPool.
 * A runner holds at most one connection: the one that dbOpen or a manual transaction opened.
 */
public class SQLRunner {

	private static Logger log = Logger.getLogger(SQLRunner.class);

	private Connection conn = null;

	/**
	 * Wraps the pool's setup error so callers only handle SQLException.
	 */
	private static Connection getConnection() throws SQLException {
		try {
			return ConnectionPool.getInstance().getConnection();
		} catch (PropertyVetoException e) {
			throw new SQLException("Unable to set up the connection pool", e);
		}
	}

	/**
	 * Opens the connection that dbQuery runs on
	 */
	public void dbOpen() throws SQLException {
		conn = getConnection();
	}

	/**
	 * Runs a query on the connection opened by dbOpen
	 * @return the result set, which lives until dbClose
	 */
	public ResultSet dbQuery(String sql) throws SQLException {
		log.debug("query: " + sql);
		return conn.createStatement().executeQuery(sql);
	}

	/**
	 * Closes the held connection, committing a manual transaction that is open on it
	 */
	public void dbClose() throws SQLException {
		endManualTrans();
	}

	/**
	 * Runs a query on a connection of its own
	 * @param params the values of the query's ? placeholders, in order
	 * @return what the handler makes of the rows
	 */
	public List executeQuery(String sql, RSHandler handler, Object... params) throws SQLException {
		log.debug("query: " + sql);
		// A connection of its own, closed in the finally block even when the handler throws.
		Connection c = getConnection();
		try {
			PreparedStatement stmt = c.prepareStatement(sql);
			for(int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			// The handler must read every row it needs here, because closing c ends the result
			// set. Its result is cast to List, so handlers given to this method must return one.
			return (List) handler.handle(stmt.executeQuery());
		} finally {
			c.close();
		}
	}

	/**
	 * Runs an update on a connection of its own and commits it
	 */
	public void execTransacUpdate(String sql) throws SQLException {
		log.debug("update: " + sql);
		Connection c = getConnection();
		try {
			// With auto-commit off, a failing update throws before the commit, and the connection
			// closes uncommitted.
			c.setAutoCommit(false);
			c.createStatement().executeUpdate(sql);
			c.commit();
		} finally {
			c.close();
		}
	}

	public void execTransacUpdate(StringBuffer sql) throws SQLException {
		execTransacUpdate(sql.toString());
	}

	/**
	 * Starts a manual transaction; one already held goes on
	 */
	public void beginManualTrans() throws SQLException {
		// A begin while a connection is held does nothing, so nested begins share one transaction
		// and the first endManualTrans commits all of it.
		if(conn == null) {
			conn = getConnection();
			conn.setAutoCommit(false);
		}
	}

	/**
	 * Runs an update on the held connection, starting a manual transaction when none is held
	 */
	public void execManualTransUpdate(String sql) throws SQLException {
		execManualTransUpdate(sql, null);
	}

	/**
	 * Runs an update on the held connection, starting a manual transaction when none is held
	 * @param handler gets the keys that the update generated
	 * @param params the values of the update's ? placeholders, in order
	 */
	public void execManualTransUpdate(String sql, RSHandler handler, Object... params) throws SQLException {
		log.debug("update: " + sql);
		beginManualTrans();
		// Keys are always requested so that a handler can be given them.
		PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for(int i = 0; i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		stmt.executeUpdate();
		if(handler != null) {
			// The handler's return value is dropped; a handler keeps what it needs itself.
			handler.handle(stmt.getGeneratedKeys());
		}
	}

	/**
	 * Commits and closes the held connection; does nothing when none is held
	 */
	public void endManualTrans() throws SQLException {
		if(conn != null) {
			try {
				// Committing with auto-commit on is an error in JDBC; dbOpen's connection keeps
				// the pool's setting, so it is committed only when that setting is off.
				if(!conn.getAutoCommit()) {
					conn.commit();
				}
			} finally {
				conn.close();
				// Cleared even when the commit throws, so the runner can open a new connection
				// afterwards.
				conn = null;
			}
		}
	}
}
