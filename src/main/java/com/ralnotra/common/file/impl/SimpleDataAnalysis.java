/*
 * Classifies each line as head, body start flag, body or body end flag, using the status kept in
 * the shared Context as a small state machine. Body boundaries come either from regex flags (when
 * bodyStartLine is -1) or from fixed line numbers. Head lines fill session values through the
 * HeadDefine list. Body lines are filtered by optional ignore and match regexes, split by the
 * LineParseProxy and mapped into the record. The context is marked ready for disposal only after
 * bodysize consecutive body lines.
 */
package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.AnalysisException;
import com.ralnotra.common.file.Context;
import com.ralnotra.common.file.DataAnalysis;
import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.spi.LineParseProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleDataAnalysis implements DataAnalysis {
    
    private List<HeadDefine> list;
    
    private String bodyStartFlag;
    private String bodyEndFlag;
    
    /**
     * -1 selects flag mode, where the start and end regexes find the body instead of line numbers;
     * -1 for bodyEndLine means the body runs to the end of the file.
     */
    private int bodyStartLine = -1;
    private int bodyEndLine = -1;
    
    private String ignorePatter;
    private String matchPatter;
    
    private List<List<BodyDefine>> bodylist;
    
    private LineParseProxy lineParseProxy;
    
    private Map<String,String> props = new HashMap<String, String>();
    
    public LineParseProxy getLineParseProxy()
    {
	return lineParseProxy;
    }
    
    public void setLineParseProxy(LineParseProxy lineParseProxy)
    {
	this.lineParseProxy = lineParseProxy;
    }
    
    public SimpleDataAnalysis(List<HeadDefine> list,
	    List<List<BodyDefine>> bodylist,
	    String bodyStartFlag, String bodyEndFlag)
    {
	this.list = list;
	this.bodylist = bodylist;
	this.bodyStartFlag = bodyStartFlag;
	this.bodyEndFlag = bodyEndFlag;
    }
    
    public SimpleDataAnalysis(List<HeadDefine> list,
	    List<List<BodyDefine>> bodylist,
	    String bodyStartFlag, String bodyEndFlag, int bodyStartLine,
	    int bodyEndLine)
    {
	this(list,bodylist,bodyStartFlag,bodyEndFlag);
	this.bodyStartLine = bodyStartLine;
	this.bodyEndLine = bodyEndLine;
    }
    
    public SimpleDataAnalysis(List<HeadDefine> list,
	    List<List<BodyDefine>> bodylist,
	    String bodyStartFlag, String bodyEndFlag, int bodyStartLine,
	    int bodyEndLine,String ignorePatter,String matchPatter)
    {
	this(list,bodylist,bodyStartFlag,bodyEndFlag,bodyStartLine,bodyEndLine);
	this.ignorePatter = ignorePatter;
	this.matchPatter = matchPatter;
    }
    
    public SimpleDataAnalysis(List<HeadDefine> list,
	    List<List<BodyDefine>> bodylist,
	    String bodyStartFlag, String bodyEndFlag, int bodyStartLine,
	    int bodyEndLine,String ignorePatter,String matchPatter,Map<String,String> props)
    {
	this(list,bodylist,bodyStartFlag,bodyEndFlag,bodyStartLine,bodyEndLine,ignorePatter,matchPatter);
	this.props = props;
	
	// "bodysize" sets how many body lines form one group; a non-integer value makes construction
	// fail with a RuntimeException.
	String strbodysize = props.get("bodysize");
	if(strbodysize != null)
	{
	    try{
		this.bodysize = Integer.valueOf(strbodysize);
	    }catch (Exception e) {
		throw new RuntimeException(e.getMessage());
	    }
	    
	}
    }
    
    public int converStatus(String line ,int index,int status)
    {

	
	if(this.bodyStartLine == -1)
	{
	    if(bodyStartFlag == null ||  bodyStartFlag.equals(""))
	    {
		status = Context.BODY_LINE;
		return status;
	    }
	    // Both patterns are compiled once and cached; bodyEndFlag must be non-null whenever a
	    // start flag is set, since it is compiled here too.
	    if(bodyStartFlagPattern == null)
		bodyStartFlagPattern = Pattern.compile(bodyStartFlag,Pattern.CANON_EQ);
	    if(bodyEndFlagPattern == null)
		bodyEndFlagPattern = Pattern.compile(bodyEndFlag,Pattern.CANON_EQ);
	    if(bodyStartFlagPattern.matcher(line).find())
	    {
		status = Context.BODY_START_FLAG_LINE;
	    }else if(bodyEndFlagPattern.matcher(line).find()){
		status = Context.BODY_END_FLAG_LINE;
	    }
	}else{
	    if(index >= bodyStartLine)
	    {
		status = Context.BODY_LINE;
	    }
	    
	    if(bodyEndLine != -1)
		if(index > bodyEndLine)
		    status = Context.BODY_END_FLAG_LINE;
	}
	return status;
    }
    
    Pattern bodyStartFlagPattern = null;
    Pattern bodyEndFlagPattern = null;
    
    public void parse(DataRecord dataRecord, Context context)
	    throws AnalysisException {
	
	String original = (String) dataRecord.getFieldValue("orig.original");
	int index = (Integer) dataRecord
		.getFieldValue("orig.index");
	
	try {
	    
	    // Flag lines are not parsed. Their status is stepped by one so that following lines take
	    // the next state; by the numbering below, that is body after a start flag and head after
	    // an end flag.
	    int tstatus = converStatus(original, index, context.getStatus());  
	    
	    // 1: body start flag line, 2: body line, 3: body end flag line, 4: head line
	    switch (tstatus) {
	    case Context.BODY_START_FLAG_LINE:
	    	tstatus++;
		break;
	    case Context.BODY_LINE:
		parseBody(dataRecord, context);
		break;
	    case Context.BODY_END_FLAG_LINE:
		tstatus++;
		break;
	    case Context.HEAD_LINE:
		parseHead(original, context);
		break;
	    default:
		break;
	    }
	    // The status is written back so the next line starts from it.
	    context.setStatus(tstatus);
	}
	catch (Exception e) {
	    // Any failure on the line, including a column index out of range or a conversion error in
	    // the body, is wrapped in an AnalysisException.
	    throw new AnalysisException(e.getMessage(), e);
	}
    }
    
    /**
     * Tries every header definition that has not yet matched. Several may match the same line, and
     * each stores its converted group 1 in the session under its key.
     */
    public void parseHead(String original, Context context) {
	for (HeadDefine headDefine : list) {
	    if(headDefine.hasMatched())continue;
	    Matcher mm = headDefine.getPatter().matcher(original);
	    if (mm.find()) {
		String value = mm.group(1);
		Object obj = headDefine.getDefineType().converValue(value);
		headDefine.setMatched();
		context.putSession(headDefine.getKey(), obj);
	    }
	}
    }
    
    Pattern ignore = null;
    Pattern match = null;

    /**
     * A null or empty match pattern accepts every line.
     */
    protected boolean matchBody(String line)
    {
	if(this.matchPatter == null ||this.matchPatter.equals("") )
	{
	    return true;
	}
	if(match == null)
	    match = Pattern.compile(this.matchPatter,Pattern.CANON_EQ);
	
	Matcher mm = match.matcher(line);
	return mm.find();
    }
    
    /**
     * A null or empty ignore pattern drops no lines. parseBody checks this before matchBody, so a
     * line matching both patterns is dropped.
     */
    protected boolean ignoreBody(String line)
    {
	if(this.ignorePatter == null ||this.ignorePatter.equals("") )
	{
	    return false;
	}

	if(ignore == null)
	    ignore = Pattern.compile(this.ignorePatter,Pattern.CANON_EQ);

	Matcher mm = ignore.matcher(line);
	return mm.find();
    }

    public void parseBody(DataRecord dataRecord, Context context)
    {
	
	String original = (String) dataRecord.getFieldValue("orig.original");
	
	if(ignoreBody(original))
	{
	    return ;
	}

	if(!matchBody(original))
	{
	    return ;
	}

	// The position within a multi-line body group, starting at 0. It picks both the LineParseProxy
	// rule and the bodylist row. Dropped lines do not advance it.
	Integer currentLine = (Integer) context.getTemp("currentLine",0);
	
	String[] cols = lineParseProxy.parse(currentLine, original);
	
	// Each BodyDefine takes a column by index from the split line and stores the converted value
	// under "body." plus its key.
	for (BodyDefine bodyDefine : bodylist.get(currentLine)) {
	    String col = cols[bodyDefine.getIndex()];
	    Object obj = bodyDefine.getDefineType().converValue(col);
	    dataRecord.putFieldValue(bodyDefine.getKey(), obj);
	}

	// Each line's record is kept as "dataRecord.0", "dataRecord.1" and so on, so the whole group
	// is available when it is disposed.
	context.putTemp("dataRecord." + currentLine, dataRecord);
	
	// With bodysize 3, the counter goes 0, 1, 2. On the third line it resets to 0 and marks the
	// context, so disposal runs once per three body lines.
	if (currentLine == (bodysize-1)) {
	    context.putTemp("currentLine", 0);
	    context.setNeed2DoBody();
	}else{
	    currentLine++;
	    context.putTemp("currentLine", currentLine);
	}
	
    }
    
    private int bodysize=1;
}
