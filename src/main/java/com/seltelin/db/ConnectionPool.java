package com.seltelin.db;

import com.mchange.v2.c3p0.AbstractComboPooledDataSource;
import com.seltelin.config.FilesystemSyamProperties;

import java.beans.PropertyVetoException;

/**
 * The pool of database connections, one for the application: the H2 database named by the dbUrl setting
 */
public class ConnectionPool extends AbstractComboPooledDataSource {

	private static final long serialVersionUID = 1L;

	private static ConnectionPool instance = null;

	public static synchronized ConnectionPool getInstance() throws PropertyVetoException {
		if(null == instance) {
			ConnectionPool pool = new ConnectionPool();
			pool.setDriverClass("org.h2.Driver");
			pool.setJdbcUrl(new FilesystemSyamProperties().getProperty("dbUrl"));
			instance = pool;
		}
		return instance;
	}
}
