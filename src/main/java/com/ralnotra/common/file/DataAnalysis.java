/*
 * Contract for a step that consumes one record, reading or updating the shared Context.
 */
package com.ralnotra.common.file;

public interface DataAnalysis {
    public void parse(DataRecord record, Context context)
            throws AnalysisException;
}
