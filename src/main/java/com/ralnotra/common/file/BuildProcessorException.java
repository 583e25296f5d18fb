/*
 * Unchecked FileProcessException subtype; FailProcessPolicy.init lists it in its throws clause.
 */
package com.ralnotra.common.file;

public class BuildProcessorException extends FileProcessException {

	private static final long serialVersionUID = 595935494984898582L;

	public BuildProcessorException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuildProcessorException(String message) {
		super(message);
	}

}
