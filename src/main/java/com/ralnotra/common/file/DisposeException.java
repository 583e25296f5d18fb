package com.ralnotra.common.file;

/**
 * Thrown when a DataDispose fails to handle a record.
 */
public class DisposeException extends FileProcessException {

	private static final long serialVersionUID = 1L;

	public DisposeException(String message, Throwable cause) {
		super(message, cause);
	}

	public DisposeException(String message) {
		super(message);
	}

}
