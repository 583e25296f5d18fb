/*
 * Cursor over records: check hasNext before next, then close when finished.
 */
package com.ralnotra.common.file;

public interface DataRead {
    public boolean hasNext() throws ReadFectchException;

    public DataRecord next() throws ReadFectchException;

    public void close();
}
