/*
 * Unchecked base exception for file processing, so neither it nor its subtypes must be declared or
 * caught.
 */
package com.ralnotra.common.file;

public class FileProcessException extends RuntimeException {

    private static final long serialVersionUID = -7252441844663229454L;

    public FileProcessException(String message, Throwable cause) {
	super(message, cause);
    }

    public FileProcessException(String message) {
	super(message);
    }

}
