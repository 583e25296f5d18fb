/*
 * Record whose fields are read by position or key and written by key, optionally tagged with a
 * type name string.
 */
package com.ralnotra.common.file;

public interface DataRecord {
    public Object getFieldValue(int index) throws ReadFectchException;

    public Object getFieldValue(String key)
            throws ReadFectchException;

    public void putFieldValue(String key,
            Object value) throws ReadFectchException;

    public void putFieldValue(String key, String defineType,
            Object value) throws ReadFectchException;
}
