/*
 * Checked exception for XML that cannot be parsed or mapped onto beans, optionally wrapping the
 * cause.
 */
package com.ralnotra.common.xml.arbor;

public class ArborException extends Exception {

    private static final long serialVersionUID = 1L;

    public ArborException(String msg) {
        super(msg);
    }

    public ArborException(String msg, Throwable rootCause) {
        super(msg, rootCause);
    }
}
