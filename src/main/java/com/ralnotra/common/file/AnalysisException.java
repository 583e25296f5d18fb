package com.ralnotra.common.file;

/**
 * Thrown when a record cannot be analysed, such as a line that does not fit its layout.
 */
public class AnalysisException extends FileProcessException {

	private static final long serialVersionUID = 1L;

	public AnalysisException(String message, Throwable cause) {
		super(message, cause);
	}

	public AnalysisException(String message) {
		super(message);
	}

}
