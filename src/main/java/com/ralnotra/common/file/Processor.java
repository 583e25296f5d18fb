/*
 * Top-level job: run with a Properties configuration, then close.
 */
package com.ralnotra.common.file;

import java.util.Properties;

public abstract interface Processor {
	public abstract void run(Properties properties)
			throws FileProcessException;

	public abstract void close() throws FileProcessException;
}
