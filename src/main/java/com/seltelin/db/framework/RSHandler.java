package com.seltelin.db.framework;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the rows of a result set into the objects that a caller of SQLRunner wants back
 */
public interface RSHandler {

	/**
	 * @param rs the result set to read
	 * @return what the rows were turned into
	 * @throws SQLException
	 */
	public Object handle(ResultSet rs) throws SQLException;
}
