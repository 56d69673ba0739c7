package com.seltelin.db.framework;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the key that an insert generated
 */
public class GetID implements RSHandler {

	private Object key = null;

	public Object handle(ResultSet rs) throws SQLException {
		if(rs.next()) {
			key = rs.getObject(1);
		}
		return key;
	}

	/**
	 * @return the generated key as an int, or -1 when the insert made no row
	 */
	public int getId() {
		return (key == null ? -1 : Integer.parseInt(key.toString()));
	}

	/**
	 * @return the generated key as a String: the GUID of a ManagedSystems row
	 */
	public String getMsId() {
		return (key == null ? null : key.toString());
	}
}
