/*
 * Unchecked FileProcessException subtype declared by the DataRead and DataRecord methods for read
 * and field failures.
 */
package com.ralnotra.common.file;

public class ReadFectchException extends FileProcessException {

	private static final long serialVersionUID = 595935494984898582L;

	public ReadFectchException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReadFectchException(String message) {
		super(message);
	}

}
