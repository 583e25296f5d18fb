/*
 * Stand-in for the maker's DAO framework (com.ralnotra.framework.dao), which no registry serves.
 * It holds only what DBDisposeTemplate calls, done with plain JDBC.
 */
package com.ralnotra.framework.dao;

import com.ralnotra.common.config.Config;

public class DAOFactory {

	/**
	 * A new SimpleDao on the connection named by jdbc.url, jdbc.user and jdbc.password (Config).
	 */
	public static SimpleDao getSimpleDao() {
		return new SimpleDao(Config.getProperty("jdbc.url"), Config.getProperty("jdbc.user"),
				Config.getProperty("jdbc.password"));
	}
}
