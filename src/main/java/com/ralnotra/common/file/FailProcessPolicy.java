/*
 * Handles failed lines: init with a property string, addFail for each failure, then close.
 */
package com.ralnotra.common.file;

public abstract interface FailProcessPolicy {
	public abstract String addFail(String line,
			FileProcessException exception) throws Exception;

	public abstract void init(String prop)
			throws BuildProcessorException;

	public abstract void close();
}
