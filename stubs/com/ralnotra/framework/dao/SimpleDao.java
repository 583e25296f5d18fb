/*
 * Stand-in for the maker's DAO framework (com.ralnotra.framework.dao), which no registry serves.
 * It holds only what DBDisposeTemplate calls, done with plain JDBC.
 */
package com.ralnotra.framework.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class SimpleDao {
	private final String url;
	private final String user;
	private final String password;

	private Connection conn = null;
	private PreparedStatement stmt = null;

	SimpleDao(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public void openConnection(boolean autoCommit) throws Exception {
		conn = DriverManager.getConnection(url, user, password);
		conn.setAutoCommit(autoCommit);
	}

	public void createStmt(String sql) throws Exception {
		stmt = conn.prepareStatement(sql);
	}

	/**
	 * Binds the values to the statement's parameters in order and runs it.
	 */
	public int executeUpdateStmt(Object[] params) throws Exception {
		for (int i = 0; i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		return stmt.executeUpdate();
	}

	public void commit() throws Exception {
		conn.commit();
	}

	public void rollback() throws Exception {
		conn.rollback();
	}

	public void closeConnection() throws Exception {
		if (stmt != null) {
			stmt.close();
		}
		if (conn != null) {
			conn.close();
		}
	}
}
