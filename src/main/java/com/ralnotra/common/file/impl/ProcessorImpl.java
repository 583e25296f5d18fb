/*
 * Drives one file through the pipeline. For each record from the DataRead, it cleans the context
 * and hands the record to the DataAnalysis. It then passes the record to the DataDispose only when
 * the analysis marks the context as needing body processing. A FileProcessException can be
 * tolerated by the optional FailProcessPolicy, which returns a code that is logged before the loop
 * moves on. Any other Throwable, or an exception the policy refuses, ends the run as a
 * FileProcessException that names the line number.
 */
package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.Context;
import com.ralnotra.common.file.DataAnalysis;
import com.ralnotra.common.file.DataRead;
import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.FailProcessPolicy;
import com.ralnotra.common.file.FileProcessException;
import com.ralnotra.common.file.Processor;
import com.ralnotra.common.file.spi.DataDispose;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessorImpl implements Processor {
    
    final static Log logger = LogFactory.getLog(ProcessorImpl.class);
    
    private DataRead dataRead;
    private DataDispose dataDispose;
    private DataAnalysis dataAnalysis;
    private FailProcessPolicy failProcessPolicy;
    
    /**
     * One Context is shared by every line of a run, so whatever clean() leaves in place, such as
     * header session values, carries from line to line.
     */
    private Context context = new Context();
    
    public DataAnalysis getDataAnalysis() {
        return dataAnalysis;
    }
    
    public void setDataAnalysis(DataAnalysis dataAnalysis) {
        this.dataAnalysis = dataAnalysis;
    }
    
    public FailProcessPolicy getFailProcessPolicy() {
        return failProcessPolicy;
    }
    
    public void setFailProcessPolicy(FailProcessPolicy failProcessPolicy) {
        this.failProcessPolicy = failProcessPolicy;
    }
    
    public DataDispose getDataDispose() {
        return dataDispose;
    }
    
    public void setDataDispose(DataDispose dataDispose) {
        this.dataDispose = dataDispose;
    }
    
    public DataRead getDataRead() {
        return dataRead;
    }
    
    public void setDataRead(DataRead dataRead) {
        this.dataRead = dataRead;
    }

    public void close()
    throws FileProcessException
    {
	dataRead.close();
	dataDispose.close();
	if(failProcessPolicy!=null)
	    failProcessPolicy.close();
    }
    
    public void run(Properties properties) throws FileProcessException{
	
	// Properties must be loaded and the context initialized before the first line is read.
	context.loadProperties(properties);
	context.initializat();
	while (dataRead.hasNext()) {
	    DataRecord dataRecord = null;
	    context.clean();
	    try{
		dataRecord = dataRead.next();
		
		dataAnalysis.parse(dataRecord, context);
		
		if(context.isNeed2DoBody()){
		    dataDispose.doDispose(dataRecord, context);
		}
	    }catch (Throwable e) {
		if(e instanceof FileProcessException)
		{
		     if(failProcessPolicy!=null)
		     {
			 String code = "";
			 try {
			    // The policy receives the raw line text. If it throws (an untolerated type, or
			    // over its limit), the run stops with the line number.
			    code = failProcessPolicy.addFail((String)dataRecord.getFieldValue("orig.original"), (FileProcessException)e);
			} catch (Exception e1) {
			    throw new FileProcessException("第"+dataRecord.getFieldValue("orig.index")+"行出错",e1);
			}
			 logger.error("第"+dataRecord.getFieldValue("orig.index")+"行出错  系统容忍了该错误   CODE="+code);
		     }
		     else throw (FileProcessException)e;
		}else{
			throw new FileProcessException("第"+dataRecord.getFieldValue("orig.index")+"行出错",e);
		}
		
	    }
	}
    }

   
}
