package com.ralnotra.common.file;

/**
 * Thrown when a field's text cannot be converted to its DefineType.
 */
public class ValueFormatException extends FileProcessException {

	private static final long serialVersionUID = 1L;

	public ValueFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValueFormatException(String message) {
		super(message);
	}

}
